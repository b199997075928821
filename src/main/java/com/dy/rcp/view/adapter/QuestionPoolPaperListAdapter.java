/*
 * Binds a list of question-bank test items to rows of the qb_detail_item_test layout. Each row
 * shows the test name, a go icon, an optional begin time and a collapsible HTML description.
 * changeData supplies the items and the purchase flag. getView inflates or reuses a row, stores
 * its holder in the shared viewHolder field, and dealDatas then fills that holder from the item at
 * the position, reading the begin time from JSON in the item's ext field.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.ebssdk.util.Tools;
import com.dy.rcp.bean.QBTestItem;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.CollapseTextView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestionPoolPaperListAdapter extends BaseAdapter {
	private static final Logger L = LoggerFactory.getLogger(QuestionPoolPaperListAdapter.class);

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Starts empty, so getCount returns 0 until changeData supplies a list.
	 */
	private ArrayList<QBTestItem> testItemList;
	/**
	 * When true, every row shows the go icon; otherwise the icon is hidden.
	 */
	private boolean hasPurchased;

	/**
	 * Holder of the row currently being bound; getView must set it before dealDatas reads it.
	 */
	private ViewHolder viewHolder;

	public QuestionPoolPaperListAdapter(Context context) {
		testItemList = new ArrayList<>();
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Swaps in the list reference and the flag; rows already on screen keep their content until
	 * getView runs for them again.
	 */
	public void changeData(ArrayList<QBTestItem> testItemList, boolean hasRcv) {
		this.hasPurchased = hasRcv;
		this.testItemList = testItemList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.qb_detail_item_test, parent, false);
			viewHolder.name = (TextView) convertView.findViewById(R.id.qb_test_name);
			viewHolder.goIco = (ImageView) convertView.findViewById(R.id.qb_test_go_ico);
			viewHolder.tv_question_begin_time = (TextView) convertView.findViewById(R.id.tv_question_begin_time);
			viewHolder.tv_desc_collapse = (CollapseTextView) convertView.findViewById(R.id.tv_desc_collapse);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		dealDatas(position);
		return convertView;
	}

	private void dealDatas(int position) {
		final QBTestItem testItem = testItemList.get(position);
		if (hasPurchased) {
			viewHolder.goIco.setVisibility(View.VISIBLE);
		} else {
			viewHolder.goIco.setVisibility(View.GONE);
		}
		viewHolder.name.setText(testItem.getName());
		L.info("QuestionPoolPaperList --" + (testItem.getName()));
		// Cleared first so a reused row does not keep the previous item's time when ext is absent,
		// malformed or has no positive begin.
		viewHolder.tv_question_begin_time.setText("");
		if (testItem.getExt() != null) {
			Gson gson;
			try {
				gson = new Gson();
				QBTestItem.QBTestExtra extra = gson.fromJson(testItem.getExt(), QBTestItem.QBTestExtra.class);
				long beginTime = extra.getBegin();
				// Only a positive begin is formatted; zero or a negative value leaves the cleared
				// text.
				if (beginTime > 0) {
					viewHolder.tv_question_begin_time.setText(Tools.formatLong2String(beginTime));
				}

			} catch (JsonSyntaxException e) {
				// Malformed ext JSON is only logged, and the row still gets its description below.
				e.printStackTrace();
			}
		}
		String desc = testItem.getDesc();

		viewHolder.tv_desc_collapse.setHtmlDesc(desc);
	}

	@Override
	public int getCount() {
		return testItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private final static class ViewHolder {

		TextView name;
		ImageView goIco;
		TextView tv_question_begin_time;
		CollapseTextView tv_desc_collapse;
	}

}
