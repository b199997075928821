/*
 * Lists Cocos exam entries for manual testing. Each row shows a number and title, an open button
 * that launches AbsCocosActivity for that exam, and a mark shown when the matching isokList flag
 * is set. isokList is indexed by row position, so it must be at least as long as the list.
 */
package com.dy.aikexue.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.aikexue.R;
import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.src.cocos.AbsCocosActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试打开实验的 Adapter
 */

public class TestPlayAdapter extends BaseAdapter {
	public final Context context;
	public final Activity activity;
	public List<ExamBean> data = null;
	/**
	 * A null array is replaced by 200 false flags, so a position of 200 or more throws
	 * ArrayIndexOutOfBoundsException in getView.
	 */
	public boolean[] isokList = null;

	/**
	 * The same Activity serves as context for inflating rows and as activity for building and
	 * starting the Cocos intent.
	 */
	public TestPlayAdapter(Activity mainActivity, List<ExamBean> list, boolean[] isokList) {
		super();
		this.activity = mainActivity;
		this.context = mainActivity;
		List<ExamBean> temp = list;
		if (temp == null) {
			temp = new ArrayList<ExamBean>(0);
		}
		if ( isokList == null ) {
			isokList = new boolean[200];
		}
		this.data = temp;
		this.isokList = isokList;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class MyViewHolder {
		public TextView 	tv_exam_name;
		public Button 		btn_open;
		public ImageView 	iv_isok;

		public MyViewHolder(View item) {
			tv_exam_name = (TextView)item.findViewById(R.id.tv_item_testplay_name);
			iv_isok = (ImageView)item.findViewById(R.id.iv_item_testplay_isok);
			btn_open = (Button)item.findViewById(R.id.btn_item_testplay_play);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		MyViewHolder holder;
		final ExamBean exam = data.get(position);
		if (view == null) {
			view = View.inflate(context, R.layout.item_test_play, null);
			holder = new MyViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (MyViewHolder) view.getTag();
		}

		// Numbering starts at 1: position 0 with the title "Lab" shows "1: Lab".
		holder.tv_exam_name.setText(""+(position+1)+": "+exam.getTitle());

		// A new listener is set on every bind, so a recycled row opens its current exam rather
		// than the one it showed before.
		holder.btn_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = AbsCocosActivity.getIntent(activity,exam.get_id(),exam.getAbbrTitle());
				activity.startActivity(intent);
			}
		});

		if ( this.isokList[position] ) {
			holder.iv_isok.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the mark's space, so the row layout is the same
			// either way.
			holder.iv_isok.setVisibility(View.INVISIBLE);
		}

		return view;
	}
}
