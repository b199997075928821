/*
 * Shows the newest course comments: a poster's name, message and time, plus an image gallery built
 * from a '|'-separated IMG attribute. The constructor casts the context to Activity and reads the
 * display width once. Each gallery is sized to that width minus 90dp. upData appends new beans to
 * the same list and refreshes the view.
 */
package com.dy.rcp.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.bean.CommentNewlyBean;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.util.ViewUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.CGridGalleryView;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.view.ImageView;

/**
 * 最新评课adapter
 * 
 * 
 */
public class NewlyCourseAccessAdapter extends BaseAdapter {

	Context context;

	List<CommentNewlyBean> list;
	private int windowswidth;
	private int windowheight;

	public NewlyCourseAccessAdapter(List<CommentNewlyBean> list, Context context) {
		super();
		this.context = context;
		this.list = list;
		// The context must be an Activity; any other Context throws ClassCastException on this
		// cast.
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		// Read once at construction, so the width does not follow later rotation.
		windowswidth = metric.widthPixels;
		windowheight = metric.heightPixels;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder vh = null;
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.item_newly_course_access, null);
			vh = new Viewholder();
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vh.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
			vh.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.linear_reply);
			vh.gridViewImage = (CGridGalleryView) convertView
					.findViewById(R.id.grid_img);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			// The corner radius and default portrait are set only at inflation, and binding never
			// changes img_photo, so every row shows the default portrait.
			vh.img_photo.setRoundCorner(ViewUtil.dip2px(context, 30));
			vh.img_photo
					.setImageResource(R.drawable.default_portrait);
			convertView.setTag(vh);
		} else {
			vh = (Viewholder) convertView.getTag();
		}

		CommentNewlyBean bean = list.get(position);
		vh.tv_name.setText(bean.getUname());
		vh.tv_content.setText(bean.getMsg());
		vh.tv_time.setText(bean.getTime());
		// getAttrs() is used without a null check, so every bean needs an Attrs object.
		CommentNewlyBean.Attrs attrs = bean.getAttrs();
		String arr_path = attrs.getIMG();
		List<String> img_list = parseAttrs(arr_path);
		// A missing or empty image list hides the gallery, so a recycled row never shows the
		// images of an earlier comment. If ScreenUtil turns 90dp into 270 pixels on a 1080-pixel
		// screen, the gallery gets 810 pixels.
		if (img_list != null && img_list.size() > 0) {
			vh.gridViewImage.setVisibility(View.VISIBLE);
			vh.gridViewImage.setData(context, img_list, windowswidth
					- ScreenUtil.dip2px(context, 90));
		} else {
			vh.gridViewImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	class Viewholder {
		ImageView img_photo;

		TextView tv_name;

		TextView tv_content;

		TextView tv_time;

		LinearLayout linearLayout;

		CGridGalleryView gridViewImage;
	}

	class ViewHolderChild {
		TextView replt_name;
		TextView replyt_time;
		TextView reply_content;
		CGridGalleryView reply_grid;
	}

	/**
	 * 解析路径
	 * 
	 * @param arr_path
	 *            path
	 * @return List<String>
	 */
	private List<String> parseAttrs(String arr_path) {
		// Returns null rather than an empty list for null or empty input; getView checks for both.
		if (arr_path == null || "".equals(arr_path)) {
			return null;
		}

		int index = arr_path.indexOf("|");
		List<String> list = null;
		// With no '|' or with '|' as the first character, the whole string becomes a single entry.
		// For example, "a.jpg" gives ["a.jpg"] and "|a|b" gives ["|a|b"].
		if (index == 0 || index < 0) {
			if (arr_path.length() > 0) {
				list = new ArrayList<String>();
				list.add(arr_path);
			}
			return list;
		}

		// The pipe is escaped because split takes a regex. "a|b" gives two entries. String.split
		// drops trailing empty strings, so "a|b|" gives [a, b], but "a||b" keeps an empty middle
		// entry.
		String[] arr = arr_path.split("\\|");
		list = new ArrayList<String>();
		for (int i = 0; i < arr.length; i++) {
			list.add(arr[i]);
		}
		return list;
	}
	
	/**
	 * 刷新adapter数据
	 * 
	 */
	public void upData(List<CommentNewlyBean> beans) {
		// Null or empty input is ignored with no refresh. Otherwise each bean is appended in order
		// to the held list, which must be modifiable, and one notify follows.
		if (beans != null && beans.size() != 0) {
			for (int i = 0; i < beans.size(); i++) {
				list.add(beans.get(i));
			}
			this.notifyDataSetChanged();
		}
	}

}
