/*
 * Binds a list of discussion topics to rows that show the author, time, title, tag, plain text
 * with HTML tags stripped, a pipe-separated image grid, a reply count and a like count. getView
 * fills a ViewHolder kept in each row's tag and attaches fresh click listeners for the current
 * position. A like tap is refused with a toast unless there is a valid login and the user either
 * has the course's uid or has purchased. Otherwise the row is updated at once, a GET request is
 * sent, and a message goes to the handler taken from the application. A reply tap opens the detail
 * screen with the topic and access flags.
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
import com.dy.rcp.activity.CourseCommentViewPageActivity;
import com.dy.rcp.activity.DiscussDetailActivity;
import com.dy.rcp.bean.Discuss;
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

public class FragmentCDyIndexDiscussAdapter extends BaseAdapter{

	/**
	 * Used for inflating, for resources when sizing the image grid, and for starting activities
	 * from the click listeners.
	 */
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Discuss> discussList=new ArrayList<Discuss>();
	/**
	 * Holder of the row currently being bound; getView overwrites it on every call, so it only
	 * means something during that call.
	 */
	private ViewHolder viewHolder;
	private Dysso sso;
	/**
	 * Compared with the logged-in user's id to allow likes; the detail screen receives it under
	 * the key courseAuthorId.
	 */
	private int uid;
	private boolean hasPurchased;
		
	 
	private RCPApp shareHandler;
	/**
	 * Read once from the application object and may be null, which is why every send is guarded.
	 */
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;
		
	
	public FragmentCDyIndexDiscussAdapter(Context context,int uid,boolean hasPurchased){
		super();
		this.context=context;
		this.uid=uid;
		this.inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Session holder whose isSessionValid gates liking.
		this.sso = Dysso.createInstance(context);
		this.hasPurchased=hasPurchased;
		
		shareHandler=(RCPApp)context.getApplicationContext();
		courseDiscussOneHandler=shareHandler.getCourseDiscussOneHandler();
		
	}
	
	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the rows to
	 * redraw with the new data.
	 */
	public void changData(ArrayList<Discuss> discussList){
		this.discussList=discussList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has its holder in the tag, so the findViewById lookups run only
		// when a row is first inflated.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.course_dynamic_index_fragment_discuss_item, parent, false);
			viewHolder=new ViewHolder();
			viewHolder.peopleIco=(ImageView)convertView.findViewById(R.id.fragment_cdy_index_people_ico);
			viewHolder.peopleName=(TextView)convertView.findViewById(R.id.fragment_cdy_index_people_name);
			viewHolder.peopleTime=(TextView)convertView.findViewById(R.id.fragment_cdy_index_people_time);
			viewHolder.hasSolve=(android.widget.ImageView)convertView.findViewById(R.id.fragment_cdy_index_has_solve);
			viewHolder.poepleText=(TextView)convertView.findViewById(R.id.fragment_cdy_index_poeple_text);
			viewHolder.grid_gallery_view=(CGridGalleryView)convertView.findViewById(R.id.grid_gallery_view);
			viewHolder.poepleReply=(LinearLayout)convertView.findViewById(R.id.fragment_cdy_index_poeple_reply);
			viewHolder.contentText=(TextView)convertView.findViewById(R.id.fragment_cdy_index_content_text);
			viewHolder.replyCount=(TextView)convertView.findViewById(R.id.fragment_cdy_index_replyCount);
			viewHolder.poepleTextContent=(TextView)convertView.findViewById(R.id.fragment_cdy_index_poeple_text_content);
			viewHolder.loveCount=(TextView)convertView.findViewById(R.id.fragment_cdy_index_loveCount);
			viewHolder.loveCountLinear=convertView.findViewById(R.id.fragment_cdy_index_discuss_loveCount_linear);
			viewHolder.replyCountLinear=convertView.findViewById(R.id.fragment_cdy_index_discuss_replyCount_linear);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		Discuss discuss=discussList.get(position);
		// Recycled rows keep the previous row's picture, so the icon is always reset to the
		// default before binding.
		viewHolder.peopleIco.setImageResource(R.drawable.default_user_icon);
		viewHolder.peopleName.setText(discuss.getUname());
		viewHolder.peopleTime.setText(discuss.getTime());
		viewHolder.poepleText.setText(discuss.getName());
		
		viewHolder.contentText.setText(discuss.getTag());
		// Shows the floor count minus one, e.g. a floors count of 4 displays 3.
		viewHolder.replyCount.setText(Integer.toString(discuss.getFloorsCount()-1));
		viewHolder.poepleTextContent.setText(HTMLRegex.delHTMLTag(discuss.getMsg()));
		viewHolder.loveCount.setText(Integer.toString(discuss.getUp()));
		
		if(discuss.getAttrs()!=null&&discuss.getAttrs().getImg()!=null&&!"".equals(discuss.getAttrs().getImg())){

			// split takes a regex, so the pipe must be escaped; e.g. "a.jpg|b.jpg" gives two image
			// paths.
			String[] str=discuss.getAttrs().getImg().split("\\|");
			if(null!=str&&str.length>0){
				int windowsWidth=context.getResources().getDisplayMetrics().widthPixels;
				int helfMargin=context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
				// The grid gets the screen width minus the horizontal margin on both sides, e.g.
				// 1080 - 2*32 = 1016 pixels.
				int gridViewWidth=windowsWidth-helfMargin*2;
				viewHolder.grid_gallery_view.setData(context, new ArrayList(Arrays.asList(str)), gridViewWidth);
				viewHolder.grid_gallery_view.setVisibility(View.VISIBLE);
			}else{
				viewHolder.grid_gallery_view.setVisibility(View.GONE);
			}
		}else{
			viewHolder.grid_gallery_view.setVisibility(View.GONE);
		}


		// setCompoundDrawables draws nothing unless the drawable has bounds, so each icon is sized
		// to its minimum width and height first.
		if(discuss.isUp()){
			Drawable upIco = context.getResources().getDrawable(R.drawable.love_down_press_small);
			upIco.setBounds(0, 0, upIco.getMinimumWidth(), upIco.getMinimumHeight());
			viewHolder.loveCount.setCompoundDrawables(upIco, null, null, null);
		}else{
			Drawable upIco = context.getResources().getDrawable(R.drawable.love_icon);
			upIco.setBounds(0, 0, upIco.getMinimumWidth(), upIco.getMinimumHeight());
			viewHolder.loveCount.setCompoundDrawables(upIco, null, null, null);
		}
		
		// New listeners are made on every bind so that a recycled row acts on its current
		// position, not the one it was first built for.
		viewHolder.loveCountLinear.setOnClickListener(new GoodClick(position));
		viewHolder.replyCountLinear.setOnClickListener(new ReplyDetaiClick(position));		
				
		return convertView;
	}

	class ViewHolder{
		ImageView peopleIco;
		TextView peopleName;
		TextView peopleTime;
		android.widget.ImageView hasSolve;
		TextView poepleText;
		CGridGalleryView grid_gallery_view;
		LinearLayout poepleReply;
		
		TextView contentText;
		TextView replyCount;
		TextView poepleTextContent;
		TextView loveCount;
		View loveCountLinear;
		View replyCountLinear;
	}
	
	/**
	 * Shared result handler for like requests: success needs no work, and a failure shows a short
	 * network-unavailable toast.
	 */
	protected HCallback.HCacheCallback upDownCb = new HCallback.HCacheCallback() {
		
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			
		}
		
		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			ToastUtil.toastShort("当前网络不可用，请检查");
		}
	};
	
	
	
	
	private class GoodClick implements View.OnClickListener{

		private int position;
		
		public GoodClick(int argPosition){
			this.position=argPosition;
		}
		
		@Override
		public void onClick(View v) {
			
			// Read before the checks so that only an unliked topic sends a request; a liked one
			// just gets a toast.
			boolean isUp=discussList.get(position).isUp();
			
			
			if(!sso.isSessionValid()){
				ToastUtil.toastShort("未登录,不能赞");
			}else if(uid!=Dysso.getUid()&&!hasPurchased){
				ToastUtil.toastShort("未参与,不能赞");
			}else{
				
				// The row is marked liked and its count raised by one before the request returns;
				// a failed request takes them back.
				if(!isUp){
					// The topic object is captured here so that the rollback in onError changes
					// this same object even if changData has since replaced the list.
					final Discuss upItem = discussList.get(position);
					// Two overloads of setUp are used: the boolean one sets the liked flag and the
					// int one sets the like count.
					upItem.setUp(true);
					upItem.setUp(upItem.getUp()+1);
					H.doGet(Config.UpAndDownURL(upItem.getTid(), "UP", "TOPIC", Dysso.getToken()), new HCallback.HCacheCallback() {
						@Override
						public void onSuccess(CBase c, HResp res, String data) throws Exception {
							upDownCb.onSuccess(c, res, data);
						}

						@Override
						public void onError(CBase c, String cache, Throwable err) throws Exception {
							upItem.setUp(false);
							upItem.setUp(upItem.getUp()-1);
							// The rollback has to redraw the list itself, because the earlier
							// notifyDataSetChanged already showed the raised count.
							notifyDataSetChanged();
							upDownCb.onError(c, cache, err);
						}
					});
					FragmentCDyIndexDiscussAdapter.this.notifyDataSetChanged();
					
					// Message with what set to -1, sent only when the application provided a
					// handler.
					Message msg=new Message();
					msg.what=-1;
					if(courseDiscussOneHandler!=null){
						courseDiscussOneHandler.sendMessage(msg);
					}
				}else{
					ToastUtil.toastShort("已赞过");
				}
				
			}
			
		}
		
	}
	
	private class ReplyDetaiClick implements View.OnClickListener{

		private int position;
		
		public ReplyDetaiClick(int argPosition){
			this.position=argPosition;
		}
		
		@Override
		public void onClick(View v) {
			
			Discuss discuss=discussList.get(position);
			// The topic goes into the Intent as an extra, so Discuss has to be Serializable or
			// Parcelable for this to work.
			Intent discussDetailIntent=new Intent(context,DiscussDetailActivity.class);
			discussDetailIntent.putExtra("position", position);
			discussDetailIntent.putExtra("Discuss", discuss);
			discussDetailIntent.putExtra("courseAuthorId", uid);
			discussDetailIntent.putExtra("hasPurchased", hasPurchased);
			context.startActivity(discussDetailIntent);
		}
	}
	
	
	@Override
	public int getCount() {
		return discussList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the Discuss at that position; getItemId
		// also returns the position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**图片点击事件 开启ViewPage Activity**/
	private class ImageClickListener implements View.OnClickListener{
		private int positions;
		private String[] imgattr;
		
		public ImageClickListener(int argPosition,String[] imgattr){
			this.positions = argPosition;
			this.imgattr = imgattr;
		}
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.putExtra("imgs", imgattr);
			intent.putExtra("position", positions);
			intent.setClass(context, CourseCommentViewPageActivity.class);
			context.startActivity(intent);
			
		}
		
	}
	
	
}
