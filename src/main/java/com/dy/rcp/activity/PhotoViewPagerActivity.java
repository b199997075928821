/*
 * Shows a swipeable full-screen gallery of images passed in through the launching Intent, either
 * as a string array or as a string list, with a page counter and an optional title. onCreate reads
 * the extras, then finds the views, fills the title, sets up the pager and adapter, and wires the
 * listeners, in that order. SamplePagerAdapter builds one zoomable PhotoView per page. Each image
 * comes from a local file, a full http or https URL, or a relative path joined to the configured
 * server address and a login token.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.photozoom.PhotoView;
import com.dy.rcp.util.BitmapUtil;
import com.dy.rcp.view.PhotoViewPager;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;

public class PhotoViewPagerActivity extends BaseActivity{
	/** 服务器地址 */  
    private String ip;
	/** 存放本地图片的url+图片的URL地址的集合 */
	private ArrayList<String> photoList = null;
	/** 存放图片路径的集合 */  
    private String[] photoUrls = null;
    /** 存放当前点击位置 */  
    private int curPosition;  
    /** 存放照片标题 */  
    private String title;  
    
	public static final String PHOTO_URL_LIST = "PhotoUrlList";
	public static final String PHOTO_URL_ARRAY = "PhotoUrl";
	public static final String POSITION = "Position";
	public static final String TITLE_CONTENT = "TitleContent";
	
	public static final String sdCardPattern = "sdcard";
	public static final String sourcePattern = "storage";
	
    private PhotoViewPager mViewPager;  
    private TextView tv_page_current ;
    private TextView tv_page_count ;
    private TextView tv_title;
	private RelativeLayout rel_title;
    /** 返回 */  
    private ImageView iv_back;  
    /** 更多 */ 
    private TextView tv_more;  
  
    private SamplePagerAdapter adapter;  
    
    private Context context;
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_photo_view_pager);  
        context = this;
        
        // Either extra may be absent; the array wins whenever it is non-empty, both here and in
        // the adapter.
        photoList = getIntent().getStringArrayListExtra(PHOTO_URL_LIST);
        photoUrls = getIntent().getStringArrayExtra(PHOTO_URL_ARRAY);
        // Zero-based index of the page to open first; it defaults to 0 when the extra is missing.
        curPosition = getIntent().getIntExtra(POSITION, 0);
        title = getIntent().getStringExtra(TITLE_CONTENT);
		ip = Config.getSrvAddr();
		
        // initViews must come before initDatas, which writes to the counter views, and
        // initTitleBar must come before bindEvent, which attaches a listener to iv_back.
        initViews();  
        initTitleBar();
        initDatas();
        bindEvent();  
    }

	private void initTitleBar() {
		rel_title = (RelativeLayout) findViewById(R.id.rel_title_photoview);
		tv_title = (TextView) findViewById(R.id.tv_title_photoview);
		iv_back = (ImageView) findViewById(R.id.iv_back_photoview);
		tv_more = (TextView) findViewById(R.id.tv_more_photoview);
		// A missing title, an empty one, or the literal text "null" all leave the title blank.
		if (title != null && !"".equals(title) && !"null".equals(title)) {
			tv_title.setText(title);
		} else {
			tv_title.setText("");
		}
	}  
  
    private void initViews() {  
        mViewPager = (PhotoViewPager)  findViewById(R.id.photo_viewpager);  
        tv_page_current = (TextView)findViewById(R.id.tv_page_current);  
        tv_page_count = (TextView)findViewById(R.id.tv_page_count);
    }  
    
	private void initDatas() {
		// The counter is one-based, so curPosition 2 shows "3".
		tv_page_current.setText((curPosition + 1) + "");
        if(photoUrls!=null && photoUrls.length>=1){
        	tv_page_count.setText(photoUrls.length + "");
        }else if(photoList!=null && photoList.size()>=1){
        	tv_page_count.setText(photoList.size() + "");
        }else{
        	// With no images at all, the counter shows 0 of 0 and no adapter is attached, so the
        	// pager stays empty.
        	tv_page_current.setText("0");
        	tv_page_count.setText("0");
        	return;
        }
		adapter = new SamplePagerAdapter();
		mViewPager.setAdapter(adapter);
		// This runs after setAdapter so that the pager has pages to jump to.
		mViewPager.setCurrentItem(curPosition);
	}
  
    private void bindEvent() {  
        iv_back.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View v) {  
            	finish();
            }  
        });  
          
        // A tap on the pager itself closes the gallery, just as the back button does.
        mViewPager.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View v) {  
            	finish();
            }  
        });  
          
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {  
            @Override  
            public void onPageSelected(int position) {  
                // This keeps the one-based counter in step with swipes; for example, landing on
                // page index 4 shows "5".
                tv_page_current.setText((position + 1) + "");  
            }  
            @Override  
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
            }  

            @Override  
            public void onPageScrollStateChanged(int state) {  
            }  
        });  
    }  
  
    public class SamplePagerAdapter extends PagerAdapter {  
  
        @Override  
        public int getCount() {  
			// A non-empty array decides the count, even when the list is also present.
			return (photoUrls == null || photoUrls.length == 0) ?(photoList == null ? 0 : photoList.size()) : photoUrls.length;
        }  
  
        @Override  
        public View instantiateItem(ViewGroup container, int position) {  
            // A fresh view is inflated for every page and removed again in destroyItem, so pages
            // are never reused.
            PhotoView photoView = (PhotoView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_course_study_photo_look, null);  
			if(photoUrls!=null && photoUrls.length>0){
                if(photoUrls[position]!=null){
                    // The "sdcard" or "storage" substring test runs before the http test, so any
                    // string containing either word is decoded as a local file, even if it is a
                    // web address.
                    if(photoUrls[position].contains(sdCardPattern) || photoUrls[position].contains(sourcePattern)){
                        Bitmap bitmap = BitmapUtil.getRightBitmap(context, 2, photoUrls[position], null);
                		photoView.setImageBitmap(bitmap);
                    }else{
                        if(photoUrls[position].contains("http:") || photoUrls[position].contains("https:")){
			photoView.setUrl(photoUrls[position]);
                        }else{
			// The last character of the server address is dropped, and then the relative path and
			// the current token are appended.
			String newIp = ip.substring(0, ip.length()-1);
			String url = newIp + photoUrls[position] + "&token=" + Dysso.getToken();
			photoView.setUrl(url);  
                        }
                    }
                }
			}else if(photoList!=null && photoList.size()>0){
                // A null entry produces a page with an empty PhotoView rather than a failure.
                if (photoList.get(position) != null) {
                    if(photoList.get(position).contains(sdCardPattern) || photoList.get(position).contains(sourcePattern)){
                        Bitmap bitmap = BitmapUtil.getRightBitmap(context, 2, photoList.get(position), null);
                        photoView.setImageBitmap(bitmap);
                    }else{
                        if(photoList.get(position).contains("http:") || photoList.get(position).contains("https:")){
			photoView.setUrl(photoList.get(position));
                        }else{
			String newIp = ip.substring(0, ip.length()-1);
			String url = newIp + photoList.get(position) + "&token=" + Dysso.getToken();
			photoView.setUrl(url);
                        }
                    }
                }
			}else{
				Log.i("PhotoViewPagerActivity", "未发现图片");
			}
            // Every page sets the container background to black again, so the area around a zoomed
            // image stays dark.
            container.setBackgroundColor(getResources().getColor(R.color.black));  
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);  
            return photoView;  
        }  
  
        @Override  
        public void destroyItem(ViewGroup container, int position, Object object) {  
            container.removeView((View) object);  
        }  
  
        @Override  
        public boolean isViewFromObject(View view, Object object) {  
            // instantiateItem returns the page view itself as its key, so a simple identity
            // comparison is enough.
            return view == object;  
        }  
    }
    
    @Override
    protected void onDestroy() {
    	// Clearing the references before asking for garbage collection lets the image data be
    	// reclaimed once the screen closes.
    	super.onDestroy();
    	mViewPager = null;
    	adapter = null;
    	photoUrls = null;
    	photoList = null;
    	System.gc();
    }
}
