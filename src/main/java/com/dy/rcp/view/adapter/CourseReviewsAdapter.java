/*
 * Shows review entries with name, price, time range, exam paper name and a collapsible HTML
 * description. An arrow appears only when the user has purchased and the entry's answer time has
 * passed. Data and purchase state are replaced through two setters, and the views are rebound in
 * getView from the current values. LoadAsyncTask is a separate helper that parses HTML with remote
 * images off the main thread. It then fills two text views and toggles their expand/collapse
 * controls.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.bean.ReviewsItem;
import com.dy.rcp.util.ImageTools;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.CollapseTextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class CourseReviewsAdapter extends BaseAdapter {
	
	/**
	 * Starts empty so getCount returns 0 before any data is supplied.
	 */
	private ArrayList<ReviewsItem> reviewsItemList = new ArrayList<ReviewsItem>();
	private LayoutInflater inflater;
	private ViewHolder viewHolder;

	private boolean hasPurchased;

	public CourseReviewsAdapter(Context context, boolean hasPurchased) {
		super();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.hasPurchased = hasPurchased;
	}

	/**
	 * Neither setter calls notifyDataSetChanged, so the caller must do so for the list to show the
	 * change.
	 */
	public void changeData(ArrayList<ReviewsItem> reviewsItemList) {
		this.reviewsItemList = reviewsItemList;
	}
	
	public void changePurchased(boolean hasPurchased) {
		this.hasPurchased = hasPurchased;
	}

	@Override
	public int getCount() {
		return reviewsItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_detail_item_reviews, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.course_reviews_title);
			viewHolder.price = (TextView) convertView.findViewById(R.id.course_reviews_price);
			viewHolder.time = (TextView) convertView.findViewById(R.id.course_reviews_time);
			viewHolder.examination = (TextView) convertView.findViewById(R.id.course_reviews_examination);
			viewHolder.ico = (ImageView) convertView.findViewById(R.id.course_reviews_title_ico);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.reviews_choice);
			viewHolder.askGo = (ImageView) convertView.findViewById(R.id.reviews_go);
			viewHolder.tv_course_reviews_describe = (CollapseTextView) convertView.findViewById(R.id.tv_course_reviews_describe);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ReviewsItem reviewsItem = reviewsItemList.get(position);
		viewHolder.ico.setImageResource(R.drawable.review_title_ico);
		viewHolder.name.setText(reviewsItem.getName());
		// A price of exactly 0.0 shows "免费". Otherwise the price is prefixed, e.g. 12.5 becomes
		// "Y:12.5".
		viewHolder.price.setText(reviewsItem.getPrice() == 0.0 ? "免费" : "Y:" + reviewsItem.getPrice());
		
		// Only the first time group is shown; each comma becomes " 至\n", so a "start,end" pair
		// prints on two lines. A missing or empty group clears the text so a recycled row keeps no
		// old value.
		if (reviewsItem.getTimeGroup() != null && reviewsItem.getTimeGroup().size()>0){
			String timeGroup = reviewsItem.getTimeGroup().get(0);
			viewHolder.time.setText(timeGroup.replaceAll(",", " 至\n"));
		} else {
			viewHolder.time.setText("");
		}
		// Needs getExtra() and its paper to be non-null for every item.
		viewHolder.examination.setText(reviewsItem.getExtra().paper.name);
		viewHolder.tv_course_reviews_describe.setHtmlDesc(reviewsItem.getDescription());

		// The entry's time string is converted to a long and compared with
		// System.currentTimeMillis, so it is treated as milliseconds.
		long answerTime = Tools.formatString2Long(reviewsItem.getTime());
		
		
		// The arrow needs both a purchase and the current time at or after the answer time;
		// otherwise it is hidden.
		if (hasPurchased && (System.currentTimeMillis() >= answerTime)) {			
			
			viewHolder.askGo.setVisibility(View.VISIBLE);
		} else {
			viewHolder.askGo.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView price;
		TextView time;
		TextView examination;
		CollapseTextView tv_course_reviews_describe;
		ImageView ico;
		ImageView askGo;
		CheckBox checkBox;
	}
	
	
	/**
	 * Takes the HTML as its first execute argument. The Spanned is built in the background because
	 * the image getter opens network streams, and the views are updated in onPostExecute on the UI
	 * thread.
	 */
	public class LoadAsyncTask extends AsyncTask<String, Integer, Spanned> {
		private TextView tv;
		private View more_linear;
		private TextView tv_all;
		private View part_linear;

		public LoadAsyncTask(TextView introduceDesc_all, View instroduce_more, TextView describeAll, View describeShouQi) {
			this.tv = introduceDesc_all;
			this.more_linear = instroduce_more;
			this.tv_all = describeAll;
			this.part_linear = describeShouQi;

		}

		@Override
		public void onPreExecute() {

		}

		@Override
		protected Spanned doInBackground(String... params) {

			// Html.fromHtml calls the getter once per image tag while parsing, on this background
			// thread.
			return Html.fromHtml(params[0], new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					URL url;
					InputStream is = null;
					try {
						// The image URL is rewritten by ImageTools before it is opened.
						url = new URL(ImageTools.DetailIntroImageSize(source));
						is = url.openStream();
						drawable = Drawable.createFromStream(is, "");
						// drawable的getIntrinsicWidth 和getIntrinsicHeight 返回的是图片的真实长宽
						drawable.setBounds(0, 0, 185, 135); // 画到canvas上面的图片坐标和长宽
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure while loading yields a null drawable for that image, and
						// parsing continues.
						drawable = null;
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					return drawable;
				}
			}, null);
		}
		@Override
		public void onPostExecute(Spanned params) {
			tv.setText(params); // 设置文本
			tv_all.setText(params);

			// More than 30 characters of parsed text shows both the "more" and the collapse
			// controls; otherwise both are hidden.
			if (tv.getText().length() > 30) {
				more_linear.setVisibility(View.VISIBLE);
				part_linear.setVisibility(View.VISIBLE);
			} else {
				more_linear.setVisibility(View.GONE);
				part_linear.setVisibility(View.GONE);
			}
		}
	}

}
