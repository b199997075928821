/*
 * Lists discussion replies with name, time, message with HTML tags stripped, like count and a
 * badge for the accepted answer. setRefreshData swaps in a new list, and getView binds each
 * DiscussDetail to a cached ViewHolder. Tapping the like icon on an unliked reply sends an UP
 * request through H.doGet using the Dysso token. It then marks the item liked, raises its count
 * and refreshes, so the icon turns red and stops taking clicks. goodCb handles every like response
 * and only logs it or shows a toast.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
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
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoteListDetailAdapter extends BaseAdapter {
	/**
	 * Starts empty, so the list shows no rows before data arrives. A null list from setRefreshData
	 * also gives a count of 0.
	 */
	private List<DiscussDetail> wendaDataList = new ArrayList<DiscussDetail>();
	private Context context;
	/**
	 * A field overwritten on every getView call; it holds only the holder of the most recently
	 * bound row.
	 */
	private ViewHolder viewHolder;
	private Logger logger = LoggerFactory.getLogger(getClass());

	public NoteListDetailAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 添加数据
	 * 
	 * @param arg
	 *            数据
	 */
	public void setRefreshData(List<DiscussDetail> arg) {
		// Replaces the list by reference with no refresh; the caller must call
		// notifyDataSetChanged.
		wendaDataList = arg;
	}

	@Override
	public int getCount() {
		return wendaDataList == null ? 0 : wendaDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the DiscussDetail.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.ra_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.userIcon = (ImageView) convertView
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

		DiscussDetail item = wendaDataList.get(position);
		viewHolder.userName.setText(item.getuName());
		viewHolder.date.setText(item.getTime());
		viewHolder.content.setText(HTMLRegex.delHTMLTag(item.getMsg()));
		// The count text is set even when the next check hides it.
		viewHolder.loveCount.setText("" + item.getUp());
		if (item.getTid() == 0) { // 如果tid是0 则没有赞
			viewHolder.loveCount.setVisibility(View.GONE);
			viewHolder.loveIcon.setVisibility(View.GONE);
		} else {
			viewHolder.loveIcon.setVisibility(View.VISIBLE);
			viewHolder.loveCount.setVisibility(View.VISIBLE);
		}

		// Both branches set the listener, so a recycled icon never keeps a listener from an
		// earlier row. Unliked rows get a new listener tied to this position on every bind.
		if (item.isUp()) {
			// 不可点击
			viewHolder.loveIcon.setOnClickListener(null);
			// 变成红色
			viewHolder.loveIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.love_down_press_small));
		} else {
			viewHolder.loveIcon
					.setImageDrawable(context.getResources().getDrawable(
							R.drawable.love_icon));
			viewHolder.loveIcon
					.setOnClickListener(new NoteLoveIconOnClickListener(
							position));
		}

		// Only an accepted value of exactly 1 shows the badge; any other value hides it.
		if (1 == wendaDataList.get(position).getAccepted()) {
			viewHolder.bestIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.bestIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView userIcon;
		ImageView loveIcon;
		ImageView bestIcon;
		TextView userName;
		TextView date;
		TextView content;
		TextView loveCount;
	}

	/**
	 * One shared callback for all like requests. Success only logs, and an error logs and shows a
	 * toast, leaving the local liked state and count already set by the click.
	 */
	private HCallback.HCacheCallback goodCb = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase acb, HResp resp, String data)
				throws Exception {
			logger.info("点赞:" + data);
		}

		@Override
		public void onError(CBase acb, String cache, Throwable err)
				throws Exception {
			logger.info("网络错误:" + err.getMessage());
			ToastUtil.toastShort("当前网络不可用，请检查");
		}

	};

	private class NoteLoveIconOnClickListener implements
			android.view.View.OnClickListener {
		private int position;

		public NoteLoveIconOnClickListener(int argPosition) {
			this.position = argPosition;
		}

		@Override
		public void onClick(View v) {
			logger.info("click");
			// With a token shorter than one character the click does nothing.
			if (Dysso.getToken().length() >= 1) { // 如果登陆了则点赞
				H.doGet(
						Config.UpAndDownURL(wendaDataList.get(position).getTid(),
								"UP", "COMMENT", Dysso.getToken()), goodCb);
				// Local state changes right after the request is sent, without waiting for the
				// reply; the count goes from 4 to 5, for example. After the refresh, isUp is true,
				// so the next bind removes the listener and the row cannot be liked again from
				// this adapter.
				wendaDataList.get(position).setUp(true);
				wendaDataList.get(position).setUp(
						wendaDataList.get(position).getUp() + 1);
				NoteListDetailAdapter.this.notifyDataSetChanged();
			}
		}

	}
}
