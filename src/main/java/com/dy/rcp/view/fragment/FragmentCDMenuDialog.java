/*
 * Right-side slide-in menu for one course, shown as a translucent dialog. onCreate reads the
 * course id, purchase flag and author id from the arguments, and onCreateView reuses one root view
 * and calls initView. initView fills the list with four course entries. A tap dismisses the dialog
 * and opens either CourseDynamicActivity on the matching page or the course detail screen. The
 * yinyin button only dismisses the dialog.
 */
package com.dy.rcp.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dy.rcp.activity.CourseDynamicActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.MenuInfo;
import com.dy.rcp.view.adapter.RightPopListAdapter;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述:右侧弹出菜单的dialog
 */
public class FragmentCDMenuDialog extends DialogFragment {
	private static Logger L = LoggerFactory.getLogger(FragmentCDMenuDialog.class);
	private View rootView;
	private ImageButton close;
	private Button yinyin;
	private Button yincan;
	private ListView rightPoplist;
	private RightPopListAdapter rightPopListAdapter;
	private Context context;
	private int courseId;	//课程ID
	private boolean hasPurchased;	//课程有没有购买
	private int uid;		//课程作者的id


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A translucent theme with no title lets the menu overlay the screen. Without arguments
		// the course id and author id stay 0 and the purchase flag stays false.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
		if(getArguments() !=null){
			courseId = getArguments().getInt("courseId");
			hasPurchased =getArguments().getBoolean("hasPurchased",false);
			uid =getArguments().getInt("courseAuthorId",0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout to use as dialog or embedded fragment
		getDialog().getWindow().setWindowAnimations(R.style.AnimationFadeRight);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.pop_right_menu, container, false);
		}
		if(context == null){
			context = getActivity();
		}
		initView();
		return rootView;
	}

	/**
	 * The adapter and list listener are rebuilt on every call, so the entries always follow the
	 * order shown here.
	 */
	private void initView() {
		if (close == null) {//关闭
			rightPoplist = (ListView) rootView.findViewById(R.id.rightPopList);
		}
		ArrayList<MenuInfo> keyList = new ArrayList<MenuInfo>();
		keyList.add(new MenuInfo(R.drawable.course_discuss, "课程讨论"));
		keyList.add(new MenuInfo(R.drawable.course_ask, "课程问答"));
		keyList.add(new MenuInfo(R.drawable.course_note, "课程笔记"));
		keyList.add(new MenuInfo(R.drawable.course_evaluation, "课程评价"));
		rightPopListAdapter = new RightPopListAdapter(context, keyList);
		rightPoplist.setAdapter(rightPopListAdapter);
		rightPoplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {

				// Dismisses only while the dialog is showing, then goes on to navigate.
				if (isVisible())
					dismiss();
				if(position == 3 ||  position == 4){
					// Index 3, 课程评价, opens the course detail screen with id and slide=true, and
					// CLEAR_TOP reuses an existing instance below in the stack.
					if(position == 3){
						Bundle bundle= new Bundle();
						bundle.putInt("id",courseId );
						bundle.putBoolean("slide", true);
						Intent courseDetail = new Intent();
						courseDetail.setClass(context, NewlyCourseDetailActivity.class);
						courseDetail.putExtras(bundle);
						courseDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(courseDetail);
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}

				}else {
					// Indexes 0–2 open CourseDynamicActivity with pageNumber equal to the tapped
					// index. For example, 课程问答 passes pageNumber 1, along with the course id,
					// author id and purchase flag.
					Bundle bundle = new Bundle();
					bundle.putInt("courseId", courseId);
					bundle.putInt("pageNumber" , position); //根据页面的标志位切换不同viewPaper的item
					bundle.putInt("courseAuthorId" , uid);
					bundle.putBoolean("hasPurchased" , hasPurchased);
					Intent courseDynamic = new Intent();
					courseDynamic.setClass(context, CourseDynamicActivity.class);
					courseDynamic.putExtras(bundle);
					context.startActivity(courseDynamic);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}

			}
		});
		if (yincan == null) {
			yinyin = (Button) rootView.findViewById(R.id.yinyin_right_menu);

		}
		// The yinyin button closes the menu without navigating.
		yinyin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isVisible())
					dismiss();
			}
		});
	}



}
