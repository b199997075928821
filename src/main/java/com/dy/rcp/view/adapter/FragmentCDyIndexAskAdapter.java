/*
 * Shows course discussion entries (CDyItem) as list rows and handles liking an entry and opening
 * its detail screen. changData swaps the backing list, and getView binds author, time, title, tag,
 * text with HTML tags stripped, a reply count, a like count and an optional image grid. Each bind
 * attaches fresh click listeners that remember the row position. A like updates the item at once,
 * sends a GET request, and reverts if the request fails. It also posts a message to a handler
 * taken from the RCPApp application object when that handler exists.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.RCPApp;
import com.dy.rcp.activity.AskandAnswerDetailActivity;
import com.dy.rcp.activity.CourseCommentViewPageActivity;
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.HTMLRegex;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.CGridGalleryView;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.Arrays;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;

public class FragmentCDyIndexAskAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder viewHolder;
	private ArrayList<CDyItem> cDyItemList = new ArrayList<CDyItem>();
	private LayoutInflater inflater;
	private Dysso sso;
	private boolean hasPurchased;
	/**
	 * The user id sent to the detail screen as courseAuthorId. Users whose id matches it may like
	 * entries even without hasPurchased.
	 */
	private int uid;
	
	private RCPApp shareHandler;
	
	/**
	 * Taken once from the application at construction, so a handler installed on RCPApp later is
	 * not seen by this adapter. It may be null, which is checked before use.
	 */
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;

	public FragmentCDyIndexAskAdapter(Context context,int uid,boolean hasPurchased) {
		this.context = context;
		this.uid = uid;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sso = Dysso.createInstance(context);
		this.hasPurchased = hasPurchased;
		
		shareHandler = ((RCPApp) context.getApplicationContext());
		courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();
	}

	/**
	 * Replaces the list reference only and does not notify, so rows change only after
	 * notifyDataSetChanged is called.
	 */
	public void changData(ArrayList<CDyItem> cDyItemList) {
		this.cDyItemList = cDyItemList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_dynamic_index_fragment_ask_item, null);

			viewHolder = new ViewHolder();

			viewHolder.peopleIco = (ImageView) convertView.findViewById(R.id.fragment_cdy_index_people_ico);
			viewHolder.peopleName = (TextView) convertView.findViewById(R.id.fragment_cdy_index_people_name);
			viewHolder.peopleTime = (TextView) convertView.findViewById(R.id.fragment_cdy_index_people_time);
			viewHolder.hasSolve = (android.widget.ImageView) convertView.findViewById(R.id.fragment_cdy_index_has_solve);
			viewHolder.poepleText = (TextView) convertView.findViewById(R.id.fragment_cdy_index_poeple_text);
			viewHolder.grid_gallery_view = (CGridGalleryView) convertView.findViewById(R.id.grid_gallery_view);
			viewHolder.poepleReply = (LinearLayout) convertView.findViewById(R.id.fragment_cdy_index_poeple_reply);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.fragment_cdy_index_content_text);
			viewHolder.replyCount = (TextView) convertView.findViewById(R.id.fragment_cdy_index_replyCount);
			viewHolder.poepleTextContent = (TextView) convertView.findViewById(R.id.fragment_cdy_index_poeple_text_content);

			viewHolder.loveCount = (TextView) convertView.findViewById(R.id.fragment_cdy_index_loveCount);

			viewHolder.loveCountLinear = convertView.findViewById(R.id.fragment_cdy_index_loveCount_linear);
			viewHolder.replyCountLinear = convertView.findViewById(R.id.fragment_cdy_index_replyCount_linear);
			
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CDyItem cDyItem = cDyItemList.get(position);
		// Always resets to the default icon, so the ImageView only ever shows the placeholder here
		// and never a per-user picture.
		viewHolder.peopleIco.setImageResource(R.drawable.default_user_icon);
		viewHolder.peopleName.setText(cDyItem.getUname());
		viewHolder.peopleTime.setText(cDyItem.getTime());
		viewHolder.poepleText.setText(cDyItem.getName());
		viewHolder.contentText.setText(cDyItem.getTag());
		// The floor count minus one: an item with 4 floors shows "3".
		viewHolder.replyCount.setText(Integer.toString(cDyItem.getFloorsCount() - 1));
		viewHolder.poepleTextContent.setText(HTMLRegex.delHTMLTag(cDyItem.getMsg()));
		viewHolder.loveCount.setText(Integer.toString(cDyItem.getUp()));

		if (cDyItem.getAttrs() != null) {
			if (cDyItem.getAttrs().getImg() != null && !"".equals(cDyItem.getAttrs().getImg())) {
				// The image attribute is a '|'-separated list, so "a.jpg|b.jpg" gives two grid
				// entries.
				String[] array = cDyItem.getAttrs().getImg().split("\\|");
				if(array !=null && array.length>0) {
					final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
					final int margin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
					// The grid width is the screen width less the horizontal margin on both sides:
					// a 1080 px screen with a 32 px margin gives 1016 px.
					int maxWidth = screenWidth - margin * 2;
					viewHolder.grid_gallery_view.setData(context, new ArrayList<>(Arrays.asList(array)), maxWidth);
					viewHolder.grid_gallery_view.setVisibility(View.VISIBLE);
				} else {
					viewHolder.grid_gallery_view.setVisibility(View.GONE);
				}
			}
			else {
				viewHolder.grid_gallery_view.setVisibility(View.GONE);
			}
		} else {
			viewHolder.grid_gallery_view.setVisibility(View.GONE);
		}

		// btn_highlight
		if (cDyItem.getIsUp()) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.love_down_press_small);
			// setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
			// set first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.loveCount.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = context.getResources().getDrawable(R.drawable.love_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.loveCount.setCompoundDrawables(drawable, null, null, null);
		}

		// New listeners are created on every bind so that a recycled row acts on its current
		// position.
		viewHolder.loveCountLinear.setOnClickListener(new GoodClick(position));
		viewHolder.replyCountLinear.setOnClickListener(new ReplyDetaiClick(position));
		return convertView;
	}

	@Override
	public int getCount() {
		return cDyItemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the CDyItem. The item itself is read from
		// cDyItemList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView peopleIco;
		TextView peopleName;
		TextView peopleTime;
		android.widget.ImageView hasSolve;
		TextView poepleText;
		CGridGalleryView grid_gallery_view;
		LinearLayout poepleReply;
		TextView contentText;
		TextView poepleTextContent;
		TextView replyCount;
		TextView loveCount;
		View replyCountLinear;// 回复数linear
		View loveCountLinear;// 赞数linear

	}

	private class GoodClick implements View.OnClickListener {
		private int position;

		public GoodClick(int argPosition) {
			this.position = argPosition;
		}

		@Override
		public void onClick(View v) {
			// The order of checks matters: a user who is not logged in is stopped first, then a
			// user who is neither the uid given to the constructor nor a purchaser, and only then
			// is an existing like refused.
			boolean up = cDyItemList.get(position).getIsUp();
			if (!sso.isSessionValid()) {
				ToastUtil.toastShort("未登录,不能赞");
				return;
			}
			if (uid == Dysso.getUid() || hasPurchased) {
				if (!up) {
					// The like flag and count change locally before the request is sent. A failed
					// request takes them back and shows a toast.
					final CDyItem upItem = cDyItemList.get(position);
					upItem.setIsUp(true);
					upItem.setUp(upItem.getUp() + 1);
					// Builds the request from the item's tid, the "UP" and "TOPIC" values and the
					// current SSO token.
					String URL = Config.UpAndDownURL(cDyItemList.get(position).getTid(), "UP", "TOPIC", Dysso.getToken());
					H.doGet(URL, new HCallback.HCacheCallback() {
						@Override
						public void onSuccess(CBase c, HResp res, String data) throws Exception {
							upDownCb.onSuccess(c, res, data);
						}

						@Override
						public void onError(CBase c, String cache, Throwable err) throws Exception {
							upItem.setIsUp(false);
							upItem.setUp(upItem.getUp() - 1);
							notifyDataSetChanged();
							upDownCb.onError(c, cache, err);
						}
					});
					notifyDataSetChanged();
					
					// what = -1 is posted after each new like, but only when the shared handler
					// exists.
					Message msg = new Message();
					msg.what = -1;
					if(courseDiscussOneHandler != null) {
						courseDiscussOneHandler.sendMessage(msg);
					}
				}else{
					// Shows an already-liked toast, and no request is sent.
					ToastUtil.toastShort("已赞过");
				}
			}else{
				ToastUtil.toastShort("未参与,不能赞");
			}
		}

	}
	
	private class ReplyDetaiClick implements View.OnClickListener{
		private int position;
		public ReplyDetaiClick(int argPosition){
			this.position = argPosition;
		}

		@Override
		public void onClick(View v) {
			CDyItem cDyItem = cDyItemList.get(position);
			// The detail screen receives the position, the item itself, the constructor's uid as
			// courseAuthorId, and the purchase flag.
			Intent raDetailAtyIntent = new Intent(context, AskandAnswerDetailActivity.class);
			raDetailAtyIntent.putExtra("position", position);
			raDetailAtyIntent.putExtra("cDyItem",cDyItem);
			raDetailAtyIntent.putExtra("courseAuthorId", uid);
			raDetailAtyIntent.putExtra("hasPurchased", hasPurchased);
			context.startActivity(raDetailAtyIntent);
		}
	}
	
	/**
	 * Opens CourseCommentViewPageActivity with the given image array and a starting index in the
	 * "imgs" and "position" extras.
	 */
	private class ImageClickListener implements View.OnClickListener {
		private String[] imgattr;

		private int positions;

		public ImageClickListener(int argPosition, String[] imgs) {
			this.positions = argPosition;
			this.imgattr = imgs;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();

			intent.putExtra("imgs", imgattr);
			intent.putExtra("position", positions);
			intent.setClass(context, CourseCommentViewPageActivity.class);

			context.startActivity(intent);
		}
	}
	
	/**
	 * Shared by every like request: success does nothing further, and failure shows a
	 * network-unavailable toast after GoodClick has rolled back the item.
	 */
	protected HCallback.HCacheCallback upDownCb = new HCallback.HCacheCallback() {
		

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
		}
		
		@Override
		public void onError(CBase c,String cache,Throwable err)throws Exception{
			ToastUtil.toastShort("当前网络不可用，请检查");
		}
	};
}
