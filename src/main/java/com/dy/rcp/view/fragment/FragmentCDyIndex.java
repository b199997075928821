/*
 * Hosts a three-page ViewPager (discussion, questions, notes) with a tab row and a sliding cursor,
 * plus an "all / mine" toggle that lives in the activity's top bar. The starting page comes from
 * the activity intent's "pageNumber" extra. It sets both the pager's first page and the cursor's
 * first position. Tapping a tab or swiping a page both end in changeBg, and a page change also
 * animates the cursor. The toggle writes a "type" extra into the activity intent. It also sets the
 * matching type on each child page whose isPrepared flag is true and calls its lazyLoad.
 */
package com.dy.rcp.view.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.view.adapter.CourseDynamicIndexAdapter;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.H;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCDyIndex extends Fragment {
	private Logger logger = LoggerFactory.getLogger(getClass());

	private View rootView;
	private ViewPager mViewPager;
	private CourseDynamicIndexAdapter mAdapter;
	private TextView cdy_taolun, cdy_ask, cdy_note, cdy_weibo;
	private ImageView cursor_iv;
	private TextView allPeople, selfPeople;

	/**
	 * Left margin of the cursor inside one tab slot; together with bmpW it gives the width of one
	 * slot.
	 */
	private int offSet = 0;
	private int bmpW;// 标志图片的宽度
	private int currIndex = 0;
	private int currentPage = 0; // 用于记录进来时的页码
	private FragmentActivity context;
	private FragmentCDyIndexDiscuss fragmentCDyIndexDiscuss;
	private FragmentCDyIndexAsk fragmentCDyIndexAsk;
	private FragmentCourseNote fragmentCourseNote;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default is the first page; currIndex starts on the same page so the cursor is drawn
		// under the entry tab.
		currentPage = getActivity().getIntent().getIntExtra("pageNumber", 0);
		currIndex = currentPage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The selector belongs to the activity layout, not to this fragment's view, so it is shown
		// when this fragment builds its view.
		View topSelector = getActivity().findViewById(
				R.id.course_dyn_aty_topbar_selector);
		topSelector.setVisibility(View.VISIBLE);
		// Can run before rootView exists because it only looks up views in the activity.
		initSelector();
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.course_dynamic_index_fragment, container, false);
		}
		// rootView is reused across view rebuilds; detaching it from its old parent lets it be
		// returned again without Android's "child already has a parent" error.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		context = getActivity();
		H.CTX = getActivity().getApplicationContext();
		// Must follow the context assignment, since init_cursor reads the screen width through it.
		initView();

		// The adapter and its three children are built only once and kept in fields, so the toggle
		// listeners can reach the same child instances later.
		if (mAdapter == null) {
			List<Fragment> fragmentList = new ArrayList<Fragment>();
			fragmentCDyIndexDiscuss = new FragmentCDyIndexDiscuss();
			fragmentList.add(fragmentCDyIndexDiscuss);
			fragmentCDyIndexAsk = new FragmentCDyIndexAsk();
			fragmentList.add(fragmentCDyIndexAsk);
			fragmentCourseNote = new FragmentCourseNote(); // 注意这里新建了笔记的视图
			fragmentList.add(fragmentCourseNote);

			mAdapter = new CourseDynamicIndexAdapter(getChildFragmentManager(),
					fragmentList);
		}
		if (mViewPager == null) {
			mViewPager = (ViewPager) rootView.findViewById(R.id.cdy_ViewPager);
		}
		// Opens on the page from "pageNumber"; an offscreen limit of 1 keeps one neighbouring page
		// on each side alive.
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(currentPage);
		mViewPager.setOffscreenPageLimit(1);
		// Created after initView, because the listener captures offSet and bmpW when it is
		// constructed.
		mViewPager.setOnPageChangeListener(new OnViewPageChangeListener());
		return rootView;
	}

	private void initSelector() {
		if (allPeople == null) {
			allPeople = (TextView) getActivity().findViewById(
					R.id.course_dynamic_all_people);
		}
		if (selfPeople == null) {
			selfPeople = (TextView) getActivity().findViewById(
					R.id.course_dynamic_mine);
		}
		allPeople.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logger.info("allPeople");

				// Records the choice in the host activity's intent: 1 for all people here, 2 in
				// the other listener.
				getActivity().getIntent().putExtra("type", 1);

				allPeople
						.setBackgroundResource(R.drawable.course_dynamic_title_trans);
				allPeople.setTextColor(getResources().getColor(
						R.color.white));
				selfPeople.setBackgroundResource(R.color.ctransparent);
				selfPeople.setTextColor(getResources().getColor(
						R.color.title_bg));
				
				// Children whose isPrepared is false are skipped and are not reloaded here.
				if(fragmentCDyIndexDiscuss != null && fragmentCDyIndexDiscuss.isPrepared){
					fragmentCDyIndexDiscuss.type = 1;
					fragmentCDyIndexDiscuss.lazyLoad();
				}
				if(fragmentCDyIndexAsk != null && fragmentCDyIndexAsk.isPrepared){
					fragmentCDyIndexAsk.type = 1;
					fragmentCDyIndexAsk.lazyLoad();
				}
				if(fragmentCourseNote != null && fragmentCourseNote.isPrepared){
					fragmentCourseNote.type = 1;
					fragmentCourseNote.lazyLoad();
				}
			}
		});
		selfPeople.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logger.info("selfPeople");

				getActivity().getIntent().putExtra("type", 2);

				selfPeople
						.setBackgroundResource(R.drawable.course_dynamic_title_trans);
				selfPeople.setTextColor(getResources().getColor(
						R.color.white));
				allPeople.setBackgroundResource(R.color.ctransparent);
				allPeople.setTextColor(getResources().getColor(
						R.color.title_bg));
				 // Only this branch notifies the adapter before the children reload.
				 mAdapter.notifyDataSetChanged();
				 
				 if(fragmentCDyIndexDiscuss !=null && fragmentCDyIndexDiscuss.isPrepared){
					 fragmentCDyIndexDiscuss.type = 2;
					 fragmentCDyIndexDiscuss.lazyLoad();
				 }
				 if(fragmentCDyIndexAsk !=null && fragmentCDyIndexAsk.isPrepared){
					 fragmentCDyIndexAsk.type = 2;
					 fragmentCDyIndexAsk.lazyLoad();
				 }
				 if(fragmentCourseNote != null && fragmentCourseNote.isPrepared){
					 fragmentCourseNote.type = 2;
					 fragmentCourseNote.lazyLoad();
				 }
			}
		});

	}

	/**
	 * 初始化界面，包括 cdy_taolun,cdy_ask,cdy_note,cursor_iv 并添加监听事件
	 */
	private void initView() {
		// Unlike the toggle views, the tab views are looked up again on every view build, because
		// rootView may have been inflated anew.
		cdy_taolun = (TextView) rootView.findViewById(R.id.cdy_taolun);
		cdy_ask = (TextView) rootView.findViewById(R.id.cdy_ask);
		cdy_note = (TextView) rootView.findViewById(R.id.cdy_note);
		cdy_weibo = (TextView) rootView.findViewById(R.id.cdy_weibo);
		cdy_taolun.setOnClickListener(new ViewPagerOnClickListener(0));
		cdy_ask.setOnClickListener(new ViewPagerOnClickListener(1));
		cdy_note.setOnClickListener(new ViewPagerOnClickListener(2));
		cdy_weibo.setOnClickListener(new ViewPagerOnClickListener(3));
		cursor_iv = (ImageView) rootView.findViewById(R.id.cdy_cursor);
		// The weibo tab is hidden, so three visible tabs match the three pages and the screenW / 3
		// slot width.
		cdy_weibo.setVisibility(View.GONE);
		init_cursor();
	}

	/**
	 * 初始化游标：
	 */
	private void init_cursor() {
		// The cursor width is the decoded width of the cursor drawable.
		bmpW = BitmapFactory
				.decodeResource(getResources(), R.drawable.meitu)
				.getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor in one third of the screen. For example, screenW 1080 and bmpW 120
		// give offSet (360 - 120) / 2 = 120 and a slot width of 360.
		offSet = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(screenW, 0);
		int one = offSet * 2 + bmpW;// 每个标签的宽度
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) cursor_iv
				.getLayoutParams();
		cursor_iv.setLayoutParams(param);

		// With the numbers above, entry page 1 places the cursor at x = 1 * 360 + 120 = 480.
		cursor_iv.setX(currIndex * one + offSet); // 设置动画起始位置
		changeBg(currIndex);
	}

	/**
	 * 标签点击监听，切换到对应的页面
	 */
	private class ViewPagerOnClickListener implements View.OnClickListener {
		private int index = 0;

		public ViewPagerOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			// Changing the page fires onPageSelected, which moves the cursor; changeBg is also
			// called here so the tab is recoloured even when the page was already selected.
			mViewPager.setCurrentItem(index);
			changeBg(index);
		}
	}

	/**
	 * Colours the selected tab with title_bg and the others with fontgrey; an index outside 0 to 2
	 * leaves every colour unchanged.
	 */
	public void changeBg(int index) {
		switch (index) {
		case 0:
			cdy_taolun.setTextColor(getResources().getColor(
					R.color.title_bg));
			cdy_ask.setTextColor(getResources().getColor(R.color.fontgrey));
			cdy_note.setTextColor(getResources().getColor(R.color.fontgrey));
			cdy_weibo.setTextColor(getResources().getColor(R.color.fontgrey));
			break;
		case 1:
			cdy_taolun.setTextColor(getResources().getColor(R.color.fontgrey));
			cdy_ask.setTextColor(getResources().getColor(R.color.title_bg));
			cdy_note.setTextColor(getResources().getColor(R.color.fontgrey));
			cdy_weibo.setTextColor(getResources().getColor(R.color.fontgrey));
			break;
		case 2:
			cdy_taolun.setTextColor(getResources().getColor(R.color.fontgrey));
			cdy_ask.setTextColor(getResources().getColor(R.color.fontgrey));
			cdy_note.setTextColor(getResources().getColor(R.color.title_bg));
			cdy_weibo.setTextColor(getResources().getColor(R.color.fontgrey));
			break;
		}
	}

	/**
	 * 定义监听事件，选页时修改光标
	 * 
	 */
	private class OnViewPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Computed once, when the listener is built, from the offSet and bmpW already set by
		 * init_cursor.
		 */
		int one = offSet * 2 + bmpW;// 页卡滑动1/3屏幕宽

		/**
		 * position :当前页面，及你点击滑动的页面 offset:当前页面偏移的百分比 offsetPixels:当前页面偏移的像素位置
		 */
		@Override
		public void onPageScrolled(int position, float offset,
				int offsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(int position) {

			// Slides the cursor over 200 ms to the new slot. For example, position 2 with offSet
			// 120 and a slot width of 360 ends at x = 840.
			currIndex = position;
			// 执行动画
			ViewPropertyAnimator animator = cursor_iv.animate()
					.translationX(one * currIndex + offSet).setDuration(200);
			animator.start();
			changeBg(currIndex);
		}
	}

}
