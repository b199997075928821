/*
 * Binds a list of short posts to rows that show the author, time, HTML-stripped text, a
 * pipe-separated image grid and forward, comment and like counts. getView fills a ViewHolder kept
 * in each row's tag and attaches new listeners for the row's position. Tapping the row body or the
 * comment area opens the post's detail screen with the post, type, position and access flags. A
 * like tap first checks login and access, then sends a GET request. Only a JSON reply whose code
 * is 0 marks the post liked, raises its count, refreshes the list and sends a message to the
 * handler taken from the application.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.RCPApp;
import com.dy.rcp.activity.WeiboNoteDetailActivity;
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
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCDyIndexWeiboAdapter extends BaseAdapter{

	private Logger logger = LoggerFactory.getLogger(getClass());
	
	private Context context;
	private ArrayList<CDyItem> cDyItemList;
	private ViewHolder viewHolder;
	
	private Dysso sso;
	private int uid;
	private boolean hasPurchased;
	/**
	 * Not used when binding rows; it is only passed on to the detail screen under the key type.
	 */
	private int type;
	
	private static final String TAG="FragmentCDWeiboAdapter";

	private RCPApp shareHandler;
	/**
	 * Obtained from the application in the constructor; it may be null, so sends are guarded.
	 */
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;
	
	/**
	 * Keeps a reference to the caller's list rather than a copy, so the caller's later changes to
	 * it show up here once the adapter is notified.
	 */
	public FragmentCDyIndexWeiboAdapter(Context context,ArrayList<CDyItem> cDyItemList,int type,int uid,boolean hasPurchased){
		
		this.cDyItemList=cDyItemList;
		this.context=context;
		this.type=type;
		this.hasPurchased=hasPurchased;
		this.uid=uid;
		sso = Dysso.createInstance(this.context);
		
		shareHandler=(RCPApp)context.getApplicationContext();
		courseDiscussOneHandler=shareHandler.getCourseDiscussOneHandler();
	}
	
	/**
	 * Only replaces the list reference; notifyDataSetChanged must follow for the rows to update.
	 */
	public void changData(ArrayList<CDyItem> cDyItemList){
		this.cDyItemList=cDyItemList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			viewHolder=new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.course_dynamic_index_fragment_weibo_item, null);
			viewHolder.peopleIco=(ImageView)convertView.findViewById(R.id.fragment_cdy_index_weibo_people_ico);
			viewHolder.peopleName=(TextView)convertView.findViewById(R.id.fragment_cdy_index_weibo_people_name);
			viewHolder.peopleTime=(TextView)convertView.findViewById(R.id.fragment_cdy_index_weibo_people_time);
			viewHolder.peopleText=(TextView)convertView.findViewById(R.id.fragment_cdy_index_weibo_people_text);
			viewHolder.grid_gallery_view=(CGridGalleryView)convertView.findViewById(R.id.grid_gallery_view_weibo);
			viewHolder.forwardLinear=convertView.findViewById(R.id.fragment_cdy_index_weibo_forward_linear);
			viewHolder.forward=(TextView)convertView.findViewById(R.id.fragment_cdy_index_weibo_forward);
			viewHolder.commentsLinear=convertView.findViewById(R.id.fragment_cdy_index_weibo_comments_linear);
			viewHolder.comments=(TextView)convertView.findViewById(R.id.fragment_cdy_index_weibo_comments);
			viewHolder.loveLinear=convertView.findViewById(R.id.fragment_cdy_index_weibo_love_linear);
			viewHolder.love=(TextView)convertView.findViewById(R.id.fragment_cdy_index_weibo_love);
			viewHolder.mainLayout=convertView.findViewById(R.id.fragment_course_weibo_main_layout);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		CDyItem cDyItem=cDyItemList.get(position);
		// Resets the avatar to the default because a recycled row keeps its earlier image.
		viewHolder.peopleIco.setImageResource(R.drawable.default_user_icon);
		viewHolder.peopleName.setText(cDyItem.getUname());
		viewHolder.peopleTime.setText(cDyItem.getTime());
		viewHolder.peopleText.setText(HTMLRegex.delHTMLTag(cDyItem.getMsg()));
		
		if(cDyItem.getAttrs()!=null&&cDyItem.getAttrs().getImg()!=null&&!"".equals(cDyItem.getAttrs().getImg())){

			// Escaped because split takes a regex; e.g. "x.png|y.png" becomes two grid images.
			String[] str=cDyItem.getAttrs().getImg().split("\\|");
			if(null!=str&&str.length>0){
				int windowsWidth=context.getResources().getDisplayMetrics().widthPixels;
				int helfMargin=context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
				// Screen width less the horizontal margin on each side, e.g. 720 - 2*16 = 688
				// pixels.
				int gridViewWidth=windowsWidth-helfMargin*2;
				viewHolder.grid_gallery_view.setData(context, new ArrayList<String>(Arrays.asList(str)), gridViewWidth);
				viewHolder.grid_gallery_view.setVisibility(View.VISIBLE);
			}else{
				viewHolder.grid_gallery_view.setVisibility(View.GONE);
			}
		}else{
			viewHolder.grid_gallery_view.setVisibility(View.GONE);
		}
		
		// The forward count is always shown as 0; the item's data is not read for it.
		viewHolder.forward.setText(Integer.toString(0));
		// Floor count minus one, e.g. 5 floors shows 4 comments.
		viewHolder.comments.setText(Integer.toString(cDyItem.getFloorsCount()-1));
		viewHolder.love.setText(Integer.toString(cDyItem.getUp()));
		
		
		// Chooses the pressed or plain heart; bounds are set first because setCompoundDrawables
		// uses the drawable's existing bounds.
		if(cDyItem.getIsUp()){
			Drawable isUpico = context.getResources().getDrawable(R.drawable.love_down_press_small);
			isUpico.setBounds(0, 0, isUpico.getMinimumWidth(), isUpico.getMinimumHeight());
			viewHolder.love.setCompoundDrawables(isUpico, null, null, null);
		}else{
			Drawable isUpico = context.getResources().getDrawable(R.drawable.love_icon);
			isUpico.setBounds(0, 0, isUpico.getMinimumWidth(), isUpico.getMinimumHeight());
			viewHolder.love.setCompoundDrawables(isUpico, null, null, null);
		}
		
		viewHolder.forwardLinear.setOnClickListener(new ShareClick());
		viewHolder.commentsLinear.setOnClickListener(new ListDetailClick(position));
		viewHolder.loveLinear.setOnClickListener(new GoodClick(position));
		// The whole row body opens the same detail screen as the comment area.
		viewHolder.mainLayout.setOnClickListener(new ListDetailClick(position));
		
		return convertView;
	}

	class ViewHolder{
		ImageView peopleIco;
		TextView peopleName;
		TextView peopleTime;
		
		TextView peopleText;
		CGridGalleryView grid_gallery_view;
				
		View forwardLinear;
		TextView forward;
		View commentsLinear;
		TextView comments;
		View loveLinear;
		TextView love;
		
		View mainLayout;
	}
	
	
	private class ListDetailClick implements View.OnClickListener{

		private int position;
		
		public ListDetailClick(int argPosition){
			this.position=argPosition;
		}
		
		@Override
		public void onClick(View v) {
			logger.info("进入全部列表");
			CDyItem cDyItem=cDyItemList.get(position);
			Intent weiboDetailIntent=new Intent(context,WeiboNoteDetailActivity.class);
			weiboDetailIntent.putExtra("weibo", cDyItem);
			weiboDetailIntent.putExtra("type", type);
			weiboDetailIntent.putExtra("position", position);
			weiboDetailIntent.putExtra("hasPurchased", hasPurchased);
			weiboDetailIntent.putExtra("uid", uid);
			context.startActivity(weiboDetailIntent);
		}
	}
	
	
	private class GoodClick implements View.OnClickListener{

		private int position;
		
		public GoodClick(int argPosition){
			this.position=argPosition;
		}
		
		@Override
		public void onClick(View v) {
			Log.i(TAG, "biji");
			// Login is checked before access, so a logged-out user sees the login toast even
			// without a purchase.
			if(!sso.isSessionValid()){
				ToastUtil.toastShort("未登录,不能赞");
			}else if(uid!=Dysso.getUid()&&!hasPurchased){
				ToastUtil.toastShort("未参与,不能赞");
			}else{
				// No local change is made before the reply; the row is updated only in UpDownCb on
				// a code of 0.
				H.doGet(Config.UpAndDownURL(cDyItemList.get(position).getTid(), "UP", "TOPIC", Dysso.getToken()), new UpDownCb(position));
			}
			
		}
		
	}
	
	
	
	/**
	 * Keeps the row position taken at click time and applies the server's reply to the item at
	 * that index.
	 */
	public class UpDownCb extends HCallback.HCacheCallback {
		private int position;
        public UpDownCb(int position){
            this.position = position;
        }
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			Log.i(TAG, "data-->"+data);
			JSONObject jsonObject=new JSONObject(data.toString());
			// The code value is cast to Integer, so the reply must hold code as a JSON integer; a
			// non-zero code is shown as already liked.
			int code=(Integer)jsonObject.get("code");
			
			if(code==0){
				ToastUtil.toastShort("点赞成功");
				// Sets the flag and then raises the count by one, e.g. 7 likes becomes 8, before
				// redrawing.
				cDyItemList.get(position).setIsUp(true);
				cDyItemList.get(position).setUp(cDyItemList.get(position).getUp()+1);
				FragmentCDyIndexWeiboAdapter.this.notifyDataSetChanged();
				// Message with what set to -1, sent only if a handler was provided.
				Message msg=new Message();
				msg.what=-1;
				if(courseDiscussOneHandler!=null){
					courseDiscussOneHandler.sendMessage(msg);
				}
			}else{
				ToastUtil.toastShort("已赞过");
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			// Network failures are logged and a toast is shown; the item is left unchanged.
			logger.error(err.getMessage());
			ToastUtil.toastShort("当前网络不可用，请检查");
		}
	}
	
	private class ShareClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			logger.info("分享");
		}
		
	}
	
	
	@Override
	public int getCount() {
		return cDyItemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the CDyItem; getItemId does the same.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
