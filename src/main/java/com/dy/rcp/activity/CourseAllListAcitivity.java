/*
 * Shows a paged, pull-to-refresh list of all courses fetched from the course-info service.
 * onCreate binds the views in initView, then loadCourseList wires the list with its refresh,
 * load-more and item-click listeners and starts the first page request. Every request goes through
 * H.doGet with the shared courseListCallBack: the first load, a refresh and a load-more alike.
 * That callback parses the reply into courseList, updates the adapter and ends the matching pull
 * animation. currentPage and currentLoadState are shared between the request methods and the
 * callback, and tell it whether to clear the rows first and which pull indicator to close.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.BaseActivity;
import com.dy.imsa.bean.Course;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.CourseAdapter;
import com.dy.rcpsdk.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**全部课程列表界面
 * 
 *
 */
public class CourseAllListAcitivity extends BaseActivity  implements View.OnClickListener{
    
    private static final String TAG = "CourseAllListActivity";
    private Context context;
    private static Logger L = LoggerFactory.getLogger(CourseAllListAcitivity.class);
    
    private LinearLayout topLayout;//显示标题的布局
    private View oldView;
    private View noInternetView;
    
    private TextView titleText;  //顶部动态显示标题
    private View titleView;
    private android.widget.ImageView  returnImg;
    private Pull2RefreshListView courseListView;
    private CourseAdapter courseAdapter;
    public ArrayList<Course> courseList;
    private android.widget.ImageView  searchImg;
  
    private RelativeLayout searchLayout;
    
    
    /**
     * Page number of the latest request; starts at 1, is reset to 1 by a refresh and is raised by
     * one per load-more.
     */
    private int currentPage = 1;
    
    /**
     * Page size sent as ps in every request.
     */
    private int currentPageize = 10;
    /**
     * Holds LOAD_DATA_FINISH or REFRESH_DATA_FINISH after a load-more or refresh; it stays 0 for
     * the first load, so that load closes neither pull indicator and a reconnect after it takes
     * the refresh path.
     */
    private int currentLoadState;//当前网络请求
    private String  topTitle;  // 顶部标题
    
    private static final int LOAD_DATA_FINISH = 1; // 加载的状态
    private static final int REFRESH_DATA_FINISH = 2; // 加载的状态
    
    /**
     * Fixed count; load-more is turned off only when courseList holds exactly this many rows, e.g.
     * after ten full pages of 10.
     */
    private int courseTotal = 100; // 课程的总数
    
    private ImageView loadingImage;  // 加载动画
    private AnimationDrawable loadingAnimation;
    /**{@inheritDoc} */
    protected void onCreate(android.os.Bundle savedInstanceState) {
      
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_course_list);
        this.context = this;
       
        // initView must run first, because loadCourseList and asynLoadCourse use noInternetView,
        // topLayout and the loading animation that it looks up.
        initView();
        loadCourseList();
        Toast.makeText(this, TAG, Toast.LENGTH_LONG).show();
       
    };
    
    private void initView(){
        
        titleView = findViewById(R.id.title);
        titleText = (TextView)findViewById(R.id.title_text);
        returnImg =(android.widget.ImageView) findViewById(R.id.returnBtn);
        returnImg.setOnClickListener(this);
        noInternetView = findViewById(R.id.activity_course_list_hasinternet);
        
        // The title text comes from the launching intent's topTitle extra.
        topTitle = this.getIntent().getStringExtra("topTitle");   
        titleText.setText(topTitle);
        
        // 搜索功能
        searchImg = (android.widget.ImageView)findViewById(R.id.courseList_searchImg);
        searchImg.setVisibility(View.VISIBLE);
        topLayout = (LinearLayout)findViewById(R.id.activity_course_list_contentlinear);
        searchLayout =(RelativeLayout)findViewById(R.id.courseList_search);
        searchLayout.setOnClickListener(this);
        
        loadingImage = (ImageView)findViewById(R.id.activity_course_list_anim_loading);
        // The image's drawable is cast to AnimationDrawable, so this view needs an animation-list
        // drawable; asynLoadCourse starts it and dealData stops it.
        loadingAnimation = (AnimationDrawable)loadingImage.getDrawable();
        
    }

   
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.returnBtn) {  // 返回
            finish();
        } else if (id == R.id.courseList_search) {  // 搜索课程功能
            Intent intent = new Intent(CourseAllListAcitivity.this, SearchActivity.class);
            startActivity(intent);
        }
    }
    
 // 加载课程数据
    public void loadCourseList(){
        
        noInternetView.setVisibility(View.GONE);
        topLayout.setVisibility(View.VISIBLE);
        // A fresh empty list on each call; the adapter, the item-click handler and dealData all
        // read this same field.
        courseList = new ArrayList<Course>();
        courseListView = (Pull2RefreshListView)findViewById(R.id.activity_course_list_pull2refresh);
        courseAdapter = new CourseAdapter(context);
        if(courseList!=null){
            courseAdapter.changeCourseList(courseList);  
        }
        courseListView.setAdapter(courseAdapter);
        courseListView.setCanLoadMore(true);
        courseListView.setCanRefresh(true);
        courseListView.setAutoLoadMore(true);
        courseListView.setMoveToFirstItemAfterRefresh(true);
        courseListView.setDoRefreshOnUIChanged(false);
 
        courseListView.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {

            public void onRefresh() {
                
                // A refresh re-enables load-more, which dealData or onError may have turned off
                // after reaching courseTotal.
                courseListView.setCanLoadMore(true);
                reLoadCourse();
            }
        });

        courseListView.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {

            public void onLoadMore() {
                loadMoreCourseData();
            }
        });
        
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            /**{@inheritDoc} */
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                Bundle bundle = new Bundle();
                // The code treats list position 1 as the first course, so position-1 indexes
                // courseList; the course id goes out as the id extra with sliding set to 0.
                bundle.putInt("id", courseList.get(position-1).getId());
                bundle.putInt("sliding",0 );
       
                // Both branches start NewlyCourseDetailActivity with the same bundle and slide-in
                // animation; courseType is compared to "10" by value.
                if (courseList.get(position-1).getCourseType().equals("10")) {
                    Intent qb_detail = new Intent();
                    qb_detail.setClass(context, NewlyCourseDetailActivity.class);
                    qb_detail.putExtras(bundle);
                    context.startActivity(qb_detail);
                    ((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                   
                } else {
                    Intent qb_detail = new Intent();
                    qb_detail.setClass(context, NewlyCourseDetailActivity.class);
                    qb_detail.putExtras(bundle);
                    context.startActivity(qb_detail);
                    ((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                     
                }
            }
        });
        
        // The first page is requested only after the adapter and listeners are set, so the reply
        // finds them in place.
        asynLoadCourse();
    }
    
   private void asynLoadCourse(){
       loadingImage.setVisibility(View.VISIBLE);
       loadingAnimation.start();
       
       // The first load always asks for page 1 and leaves currentLoadState untouched.
       String param  = pathCouseList(1);// 第一次加载数据
       
       H.doGet(Config.getCourseInfoURL() + param, courseListCallBack);
       
   }
   
   
   /**
    * Builds the request parameter as JSON text that is appended directly to the course-info URL;
    * e.g. page 2 gives {"pa":{"pn":2,"ps":10},"filter":""}.
    */
   public String pathCouseList(int page){
       StringBuilder parambuilder = new StringBuilder("");
       parambuilder.append("{");
       parambuilder.append("\"pa\":").append("{").append("\"pn\":").append(page).append(",\"ps\":").append(currentPageize).append("}");
              
       parambuilder.append(",\"filter\":").append("\"\"");
       parambuilder.append("}");
       
       L.info("parambuilder", parambuilder.toString());
       return parambuilder.toString();
   }
   
   
   /**重新获取课程
    * 
    */
   private void reLoadCourse(){
       
       noInternetView.setVisibility(View.GONE); 
       topLayout.setVisibility(View.VISIBLE);
       // Going back to page 1 makes dealData clear courseList before adding the reply, so a
       // refresh replaces the rows instead of appending them.
       currentPage = 1; // 清空当前页数
       String param = pathCouseList(currentPage);
       // Tells the callback to close the refresh indicator when the reply arrives.
       currentLoadState = REFRESH_DATA_FINISH;
       H.doGet(Config.getCourseInfoURL() + param, courseListCallBack);
      
   }
  
   
   private void loadMoreCourseData(){
       
       noInternetView.setVisibility(View.GONE); 
       topLayout.setVisibility(View.VISIBLE);
       // The page is raised before the request is sent; onReload lowers it again on retry, so a
       // failed page is asked for again rather than skipped.
       currentPage = currentPage+1;
       L.info(TAG, "loadMoreCourseData page--->"+currentPage);
       String param = pathCouseList(currentPage); 
       currentLoadState = LOAD_DATA_FINISH;
       H.doGet(Config.getCourseInfoURL() + param, courseListCallBack);
         
       
       
   }
   
   /**
    * Shared by every list request; the reply is handled by reading currentPage and
    * currentLoadState as they stand when it arrives.
    */
   protected  HCallback.HCacheCallback courseListCallBack = new HCallback.HCacheCallback(){

       @Override
       public void onSuccess(CBase request, HResp res, String data) throws Exception {
             dealData(data);
           
           
       }

       @Override
       public void onError(CBase request, String cache, Throwable err) throws Exception {
           L.debug("cache"+cache);
          
           // Closes whichever pull indicator the failed request opened, so the list leaves its
           // loading state.
           if(currentLoadState == LOAD_DATA_FINISH){
               courseListView.onLoadMoreComplete();
               
           }
           
           if (currentLoadState == REFRESH_DATA_FINISH){
               courseListView.onRefreshComplete(); 
           }
           
           if (courseList.size()==courseTotal){
               courseListView.setCanLoadMore(false);
           }
           
           // Swaps the list area for the no-network view, and NetTools receives that view together
           // with a reload listener.
           noInternetView.setVisibility(View.VISIBLE);
           topLayout.setVisibility(View.GONE);
           NetTools.createInstance().onReload(new NetRecoverListener() {
               
               public void onReload() {
                   L.info("onReload"+currentPage);
                   if (InternetUtil.hasInternet(CourseAllListAcitivity.this)) {
                       // A failed load-more has already raised currentPage, so it is lowered here
                       // and loadMoreCourseData raises it back; e.g. a failed page 3 becomes 2,
                       // and the retry asks for page 3.
                       if (currentLoadState == LOAD_DATA_FINISH) {
                           if (1 !=currentPage)
                           currentPage = currentPage - 1;
                           loadMoreCourseData();
                       } else if (currentLoadState == REFRESH_DATA_FINISH) {
                           reLoadCourse();
                       } else {
                           // The first load leaves currentLoadState at 0 and also lands here, so
                           // it is retried as a refresh.
                           reLoadCourse();
                       }
                   } else {
                       ToastUtil.toastShort("当前网络不可用，请检查");
                   }

               }
           }, noInternetView);

       }

    
        // Parses replies shaped as an object with code, data and msg; only code 0 with non-null
        // data yields rows, which Gson reads into Course objects.
        public void dealData(String data){
            
            L.info("data", data);
            ArrayList<Course> allCourseArray = null;
            Gson allCourseGson = new Gson();
            if (data!=null){
                try {
                    JSONObject allCourseObject = new JSONObject(data);
                    if(((Integer)allCourseObject.get("code")).intValue() ==0){
                        if (!allCourseObject.isNull("data")) {
                            allCourseArray = allCourseGson.fromJson(allCourseObject.get("data")
                                    .toString(), new TypeToken<ArrayList<Course>>(){}.getType());
                            L.info("allCourseArray", allCourseArray.toArray());
                            
                        } else {
                            
                            // A code-0 reply with null data shows the server's msg and adds no
                            // rows.
                            ToastUtil.toastShort(allCourseObject.get("msg").toString());
                        }
                    }
                   // Page 1 clears the list even when the reply carried no rows, so a first load
                   // or refresh with a non-zero code leaves the list empty.
                   if (currentPage==1)
                   {  
                                courseList.clear();
                          }             
                
                   if (allCourseArray != null) {
                            courseList.addAll(allCourseArray);
                }                
                } catch (JSONException e) {
                    // A malformed reply is only logged; the adapter update and the indicator
                    // closing below still run.
                    e.printStackTrace();
                    L.warn("CourseAllListActivity.courseListCallBack.dealData 解析课程列表数据出错  ", e);
                }
            }
            
            // Runs for every reply, including a null one, so the adapter always gets the current
            // list and a redraw.
            if(courseList!=null){
                courseAdapter.changeCourseList(courseList);
            }
            courseAdapter.notifyDataSetChanged();
            
            // Load-more stops once the row count equals courseTotal exactly.
            if (courseList.size()==courseTotal){
                courseListView.setCanLoadMore(false);
            }
            
            if (currentLoadState == LOAD_DATA_FINISH) {
                courseListView.onLoadMoreComplete();
                
            }
            
            if (currentLoadState == REFRESH_DATA_FINISH) {
                courseListView.onRefreshComplete();
            }
            
            // The loading animation is stopped after every successful reply; onError does not stop
            // it.
            loadingAnimation.stop();
            loadingImage.setVisibility(View.GONE);
        } 
   };
    

     
    protected void onResume(){
        super.onResume();
    }
    
    
}
