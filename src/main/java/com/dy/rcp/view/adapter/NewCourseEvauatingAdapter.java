/*
 * Binds a list of ReviewsItem objects to rows built from item_contration, showing each review's
 * name, time and description. Child views are looked up once per inflated row and cached in a
 * Viewholder stored as the row's tag. The list is held by reference, so the caller's changes show
 * up after it notifies the adapter. A listener for height changes can be registered through
 * setOnUpHeight.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.bean.ReviewsItem;
import com.dy.rcpsdk.R;

import java.util.List;

/**
 * 评课adapter
 */
public class NewCourseEvauatingAdapter extends BaseAdapter {

	Context context;
	List<ReviewsItem> list;
	/**
	 * A field rather than a local, so after each getView call it points at the holder of the row
	 * bound most recently.
	 */
	Viewholder vh = null;
	private OnUpHeight onUpHeight;

	public NewCourseEvauatingAdapter(Context context, List<ReviewsItem> list) {
		super();
		this.context = context;
		// The list must be non-null, because getCount and getView read it directly.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is the position itself, so it changes if items move.
		return i;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			vh = new Viewholder();
			// Inflated with no parent, so the list view supplies the row's layout params when it
			// adds the row.
			convertView = View.inflate(context, R.layout.item_contration, null);
			vh.im_down_up = (ImageView) convertView
					.findViewById(R.id.img_down_up);
			vh.im_true = (ImageView) convertView.findViewById(R.id.img_bar_2);
			vh.im_vatual = (ImageView) convertView.findViewById(R.id.img_bar);
			vh.contratio_relayout = (RelativeLayout) convertView
					.findViewById(R.id.contratio_relayout);
			vh.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			vh.tv_bar = (TextView) convertView.findViewById(R.id.tv_bar);
			vh.tv_content = (TextView) convertView
					.findViewById(R.id.tv_contration_content);
			vh.tv_time = (TextView) convertView.findViewById(R.id.evaluaingTime);
			vh.tv_link = (TextView) convertView
					.findViewById(R.id.contration_botton_link);
			convertView.setTag(vh);
		} else {
			vh = (Viewholder) convertView.getTag();
		}

		ReviewsItem r = list.get(pos);

		vh.tv_bar.setText(r.getName());
		vh.tv_time.setText(r.getTime());
		// Visibility is set on every bind, not only at inflation, so a recycled row always shows
		// the same parts: arrow, second bar and content visible, first bar and link hidden.
		vh.contratio_relayout.setVisibility(View.VISIBLE);
		vh.tv_content.setText(r.getDescription());
		vh.tv_content.setVisibility(View.VISIBLE);
		vh.im_down_up.setVisibility(View.VISIBLE);
		vh.im_vatual.setVisibility(View.GONE);
		vh.im_true.setVisibility(View.VISIBLE);
		vh.tv_link.setVisibility(View.GONE);

		return convertView;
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

	}

	public void setOnUpHeight(OnUpHeight onUpHeight) {
		// Replaces any listener set before.
		this.onUpHeight = onUpHeight;
	}

	public interface OnUpHeight {
		/**
		 * Callback that receives a row position and a length.
		 */
		public void upHeight(int position, int length);
	}

	public static final int ADD = 1;
	public static final int REDUCE = 2;
}
