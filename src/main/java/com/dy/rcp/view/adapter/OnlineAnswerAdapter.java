/*
 * Produces a fixed 30 rows, each inflated from item_online_answer with its six child views cached
 * in a ViewHolder through assignViews. getView binds no data, so every row shows the layout as
 * inflated.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcpsdk.R;

import org.cny.awf.view.ImageView;

/**
 * 在线广场里面的是在线答疑Adapter
 * 
 * 
 */
public class OnlineAnswerAdapter extends BaseAdapter {
	private Context context;

	public OnlineAnswerAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count is fixed at 30 whatever the data.
		return 30;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_online_answer, null);
			holder = new ViewHolder();
			assignViews(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	class ViewHolder {
		/**
		 * 姓名
		 */
		TextView tvName;
		/**
		 * 图片
		 */
		ImageView imgPic;
		/**
		 * 年级
		 */
		TextView tvPerson;
		/**
		 * 日期
		 */
		TextView tvDate;
		/**
		 * 时间
		 */
		TextView tvTime;
		/**
		 * 问题对应的答疑老师
		 */
		TextView tvAsk;

	}

	/**
	 * Called once per inflated row; it fills all six holder fields by id lookup.
	 */
	private void assignViews(View v, ViewHolder holder) {
		holder.tvName = (TextView) v.findViewById(R.id.tv_name);
		holder.imgPic = (ImageView) v.findViewById(R.id.img_pic);
		holder.tvPerson = (TextView) v.findViewById(R.id.tv_person);
		holder.tvDate = (TextView) v.findViewById(R.id.tv_date);
		holder.tvTime = (TextView) v.findViewById(R.id.tv_time);
		holder.tvAsk = (TextView) v.findViewById(R.id.tv_ask);
	}

}
