/*
 * Displays a list of DiscussDetail entries, each with user name, time, message text with HTML tags
 * stripped, like count and accepted badge, and lets the user like an entry by tapping its heart
 * icon. A tap checks the login token and, unless the user is the course author, whether the course
 * was purchased. It then shows a loading dialog and sends a GET request built by
 * Config.UpAndDownURL. The response callback dismisses the dialog and, on success, updates the
 * tapped entry and calls notifyDataSetChanged so the row redraws.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.bean.DiscussDetail;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.HTMLRegex;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONException;
import org.json.JSONObject;

public class AQListAdapter extends BaseAdapter {

	private static final String TAG = "WendaListAdapter";
	/**
	 * setRefreshData replaces this list by reference and does not copy it. getCount reports 0 when
	 * it is null.
	 */
	private List<DiscussDetail> wendaDataList = new ArrayList<DiscussDetail>();
	private Context context;
	private ViewHolder viewHolder;
	private Dysso sso;
	private LoadingDialog loadingDialog;
	private int courseAuthorId;
	private boolean hasPurchased;

	public AQListAdapter(Context context, int courseAuthorId,boolean hasPurchased) {
		loadingDialog = new LoadingDialog(context, "数据加载中，请稍等...");
		this.context = context;
		this.courseAuthorId = courseAuthorId;
		this.hasPurchased = hasPurchased;
	}

	/**
	 * This does not call notifyDataSetChanged, so the caller must call it for the list to redraw.
	 */
	public void setRefreshData(List<DiscussDetail> dataList) {
		this.wendaDataList = dataList;
	}

	@Override
	public int getCount() {
		return wendaDataList == null ? 0 : wendaDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.ra_detail_item, null);

			viewHolder = new ViewHolder();
			viewHolder.userIcon = (org.cny.awf.view.ImageView) convertView
					.findViewById(R.id.ra_detail_item_user_icon);
			viewHolder.bestIcon = (ImageView) convertView
					.findViewById(R.id.ra_detail_item_best_icon);
			viewHolder.loveIcon = (ImageView) convertView
					.findViewById(R.id.ra_detail_item_love_icon);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.ra_detail_item_username);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.ra_detail_item_date);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.ra_detail_item_content);
			viewHolder.loveCount = (TextView) convertView
					.findViewById(R.id.ra_detail_item_love_count);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.userName.setText(wendaDataList.get(position).getuName());
		viewHolder.date.setText(wendaDataList.get(position).getTime());
		viewHolder.content.setText(HTMLRegex.delHTMLTag((wendaDataList
				.get(position).getMsg())));
		viewHolder.loveCount.setText(""
				+ wendaDataList.get(position).getUp());
		// A tid of 0 hides the like icon and count, so such entries cannot be liked from this row.
		if (wendaDataList.get(position).getTid() == 0) {
			viewHolder.loveCount.setVisibility(View.GONE);
			viewHolder.loveIcon.setVisibility(View.GONE);
		} else {
			viewHolder.loveIcon.setVisibility(View.VISIBLE);
			viewHolder.loveCount.setVisibility(View.VISIBLE);
		}

		// When isUp is true the pressed heart drawable is shown; when it is false, the plain
		// heart.
		if (wendaDataList.get(position).isUp()) {
			viewHolder.loveIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.love_down_press_small));
		} else {
			viewHolder.loveIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.love_icon));
		}
		// An accepted value of 1 shows bestIcon. Any other value hides it.
		if (1 == wendaDataList.get(position).getAccepted()) {
			viewHolder.bestIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.bestIcon.setVisibility(View.GONE);
		}
		// A new listener is set on every bind, so a tap acts on this row's position even when the
		// view is recycled.
		viewHolder.loveIcon
				.setOnClickListener(new WendaLoveIconOnClickListener(position));

		return convertView;
	}

	class ViewHolder {
		org.cny.awf.view.ImageView userIcon;
		ImageView bestIcon;
		ImageView loveIcon;
		TextView userName;
		TextView date;
		TextView content;
		TextView loveCount;
	}

	public class WendaLoveIconOnClickListener implements View.OnClickListener {

		int position;

		public WendaLoveIconOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// With an empty token the tap does nothing, not even a message.
			if (Dysso.getToken().length() < 1) {
				return;
			}
			// The course author may like an entry without a purchase. Anyone else needs
			// hasPurchased, or gets a toast and no request is sent.
			if (courseAuthorId != Dysso.getUid()) {
				if (!hasPurchased) {
					ToastUtil.toastShort("您未参与该课程");
					return;
				}
			}
			loadingDialog.show();
			// The request carries the entry's tid, the fixed action strings UP and COMMENT, and
			// the token. The callback gets the same position so it updates the matching entry.
			H.doGet(Config.UpAndDownURL(wendaDataList.get(position).getTid(),
					"UP", "COMMENT", Dysso.getToken()),
					new UpAndDownInWendaDetailCallBack(position));
		}

	}

	public class UpAndDownInWendaDetailCallBack extends HCallback.HCacheCallback {

		int position;

		public UpAndDownInWendaDetailCallBack(int position) {
			this.position = position;
		}

		@Override
		public void onSuccess(CBase call, HResp response, String data) {
			loadingDialog.dismiss();
			Log.i(TAG, "UP data-->" + data);
			try {
				JSONObject results = new JSONObject(data.toString());
				int code = (Integer) results.get("code");
				Log.i(TAG, "code----------->" + code);
				// Code 0 marks the entry liked and adds one to its count, so 4 becomes 5. Code 1
				// only shows an already-liked toast. Any other code does nothing beyond dismissing
				// the dialog.
				if (0 == code) {
					ToastUtil.toastShort("点赞成功");
					wendaDataList.get(position).setUp(true);
					wendaDataList.get(position).setUp(
							wendaDataList.get(position).getUp() + 1);
					notifyDataSetChanged();
				} else if (1 == code) {
					ToastUtil.toastShort("已赞过");
				} 
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toastShort("解析错误" + e.toString());
			}
		}

		@Override
		public void onError(CBase call, String cache, Throwable err)
				throws Exception {
			// On error only the dialog is dismissed; no message is shown and the entry is
			// unchanged.
			loadingDialog.dismiss();
		}

	}

}
