/*
 * Drives an expandable list in which every group has exactly one child, in one of two modes chosen
 * by the constructor. It shows either ReviewsItem reviews or QBTestItem tests, and is_test records
 * which list is set. The group view shows the item's name with an arrow that points up when
 * expanded and down when collapsed. The child view shows the item's time and its description
 * rendered as HTML through CTextView. Review children also get a link button.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.bean.QBTestItem;
import com.dy.rcp.bean.ReviewsItem;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.CTextView;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新评课Adapter
 * 
 * 
 */
public class NewlyCourseEvauatingEvAdapter extends BaseExpandableListAdapter {
	Context context;
	ArrayList<QBTestItem> testItemList;
	List<ReviewsItem> list;
	/**
	 * False by default and set only by the test constructor, so exactly one of list or
	 * testItemList is non-null.
	 */
	private boolean is_test;

	public NewlyCourseEvauatingEvAdapter(List<ReviewsItem> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	public NewlyCourseEvauatingEvAdapter(ArrayList<QBTestItem> testList,
			Context context) {
		super();
		this.testItemList = testList;
		this.context = context;
		is_test = true;
	}

	@Override
	public int getGroupCount() {
		// The count comes from whichever list the constructor set; the review branch logs the size
		// twice through LogUtil.
		int size = 0;
		if (is_test) { // 如果是测试数据
			size = testItemList.size();
		} else {
			size = list.size();
			LogUtil.i("sizi----******************", size + "");
		}

		LogUtil.i("sizi----", size + "");

		return size;
	}

	@Override
	public int getChildrenCount(int i) {
		// Each group has one child, which holds that group's description.
		return 1;
	}

	@Override
	public Object getGroup(int i) {
		return is_test ? testItemList.get(i) : list.get(i);
	}

	@Override
	public Object getChild(int i, int i1) {
		// The child object is the description string, whatever the child index.
		return is_test ? testItemList.get(i).getDesc() : list.get(i)
				.getDescription();
	}

	@Override
	public long getGroupId(int i) {
		return i;
	}

	@Override
	public long getChildId(int i, int i1) {
		// The child id is the child index, which is always 0 because each group has one child.
		return i1;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they are not declared stable.
		return false;
	}

	@Override
	public View getGroupView(final int i, final boolean b, View view,
			ViewGroup viewGroup) {
		Viewholder vh = null;
		if (view == null) {
			vh = new Viewholder();
			view = View.inflate(context, R.layout.item_contration, null);
			vh.im_down_up = (ImageView) view.findViewById(R.id.img_down_up);
			vh.tv_bar = (TextView) view.findViewById(R.id.tv_bar);
			vh.img_par1 = (ImageView) view.findViewById(R.id.img_bar_2);
			// 评论所占的百分比条
			vh.img_par = (ImageView) view.findViewById(R.id.img_bar);
			// These visibilities are set only at inflation and never changed when binding, so
			// recycled group views keep them.
			vh.img_par.setVisibility(View.GONE);
			// 第二根
			vh.img_par1.setVisibility(View.VISIBLE);
			view.setTag(vh);
		} else {
			vh = (Viewholder) view.getTag();
		}
		// b is the framework's isExpanded flag.
		if (b) {
			vh.im_down_up.setImageResource(R.drawable.course_jiantou_up);
		} else {
			vh.im_down_up.setImageResource(R.drawable.course_jiantou_down);
		}

		vh.im_down_up.setVisibility(View.VISIBLE);

		if (!is_test) {
			ReviewsItem c = list.get(i);
			vh.tv_bar.setText(c.getName());
		} else {
			QBTestItem testItem = testItemList.get(i);
			vh.tv_bar.setText(testItem.getName());
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int i1, boolean b, View view,
			ViewGroup viewGroup) {
		ViewHolderChild vh = null;
		if (view == null) {
			vh = new ViewHolderChild();
			view = View
					.inflate(context, R.layout.item_contration_content, null);
			vh.text_time = (TextView) view.findViewById(R.id.evaluaingTime);
			vh.textView = (CTextView) view.findViewById(R.id.tv_content);
			vh.link_botton = (TextView) view.findViewById(R.id.link_botton);
			view.setTag(vh);
		} else {
			vh = (ViewHolderChild) view.getTag();
		}

		if (!is_test) {
			vh.text_time.setText(list.get(groupPosition).getTime());
			// The "描述：" prefix is added in review mode only; test mode renders the description as
			// it is.
			vh.textView.setTextHtml("描述：" + list.get(groupPosition).getDescription());
			// b is the framework's isLastChild flag. Each group has one child, so that child is
			// always last and the link button shows for every review.
			if (b == true) {
				vh.link_botton.setVisibility(View.VISIBLE);
			} else {
				vh.link_botton.setVisibility(View.GONE);
			}
		} else {
			String desc = testItemList.get(groupPosition).getDesc();
			vh.text_time.setText(testItemList.get(groupPosition).getTime());
			vh.textView.setTextHtml(testItemList.get(groupPosition).getDesc());

		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int i, int i1) {
		// Children are reported as not selectable, so child rows are disabled in the list and take
		// no clicks.
		return false;
	}

	public class ViewHolderChild {
		ImageView img_photo;
		TextView stop_time;
		CTextView textView;
		TextView link_botton;

		TextView text_time;
		TextView tv_teach;
	}

	/**
	 * Inflates a fresh child layout with no data bound and no holder attached.
	 */
	public View getChildeViewC() {
		View view = View
				.inflate(context, R.layout.item_contration_content, null);

		return view;
	}

	public class Viewholder {

		public ImageView im_down_up;
		public TextView tv_link;
		public LinearLayout layout;
		public RelativeLayout contratio_relayout;
		public ImageView im_true;
		public ImageView im_vatual;
		public TextView tv_bar;
		public TextView tv_content;
		public TextView tv_time;
		// 第一个bar
		public ImageView img_par;
		// 第二个bar
		public ImageView img_par1;

	}

}
