/*
 * Lists the questions of a bank. Each row is a single TextRows line made of the question's 1-based
 * number and its description with HTML tags removed. The list is swapped whole through changeData.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.rcp.bean.QBTitleItem;
import com.dy.rcp.util.HTMLRegex;

import java.util.ArrayList;

/**
 * The questions of a bank, one row each: its number and its text.
 */
public class QuestionPoolQuestionListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<QBTitleItem> titleItemList = new ArrayList<QBTitleItem>();

	public QuestionPoolQuestionListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the list without notifying observers. A null list would fail in getCount.
	 */
	public void changeData(ArrayList<QBTitleItem> titleItemList) {
		this.titleItemList = titleItemList;
	}

	@Override
	public int getCount() {
		return titleItemList.size();
	}

	@Override
	public QBTitleItem getItem(int position) {
		return titleItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Numbers count from 1, so position 0 reads "1. " before its text.
		return TextRows.row(context, convertView, (position + 1) + ". " + HTMLRegex.delHTMLTag(getItem(position).getDesc()));
	}
}
