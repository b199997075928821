/*
 * Shows visitor records (user name, formatted stay time and viewed page title) and starts a chat
 * with the visitor when a row is tapped. getView tags each row with "U-" plus the visitor's uid,
 * and onItemClick reads that tag back to start the chat.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dy.imsa.msl.IM;
import com.dy.rcp.bean.VistorRecord;
import com.dy.rcp.util.DateUtil;
import com.dy.rcpsdk.R;

import java.util.List;

public class TouristRecordAdapter extends SimpleAdapter<VistorRecord> implements
		AdapterView.OnItemClickListener {

	public TouristRecordAdapter(Context context, List<VistorRecord> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;

		if (convertView != null) {
			vh = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.vistor_record_item, null);
			vh = new ViewHolder();
			vh.username = (TextView) convertView
					.findViewById(R.id.tv_username);
			vh.stayTime = (TextView) convertView
					.findViewById(R.id.tv_stay_time);
			vh.browsePage = (TextView) convertView
					.findViewById(R.id.tv_browse_page);

			convertView.setTag(vh);
		}

		VistorRecord vr = getItem(position);
		if (vr != null) {
			vh.username.setText(vr.getUsr());

			try {
				// If Long.valueOf cannot parse the stay time, or formatting fails in any way, the
				// row shows "暂无记录" instead.
				vh.stayTime.setText(DateUtil.getStayTimeFormat(Long.valueOf(vr.getStayTime())));
			} catch (Exception e) {
				e.printStackTrace();
				vh.stayTime.setText("暂无记录");
			}

			vh.browsePage.setText(vr.getTitle());

			convertView.setTag(R.id.tv_username, "U-" + vr.getUid());
		}

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String uid = (String) view.getTag(R.id.tv_username);
		// Rows without the tag, or with an empty one, are ignored.
		if (!TextUtils.isEmpty(uid)) {
			IM.startChat(mContext, uid);
		}
	}

	static class ViewHolder {
		TextView username;
		TextView stayTime;
		TextView browsePage;
	}
}
