/*
 * Shows a course's packages in a three-slot bar that pages left and right, with the selected
 * package's description above a list of its contents. After the fragment's activity is created it
 * takes the course id from its arguments and fetches packages over HTTP; the callback parses the
 * reply into coursePackage and refreshData fills the bar. Two indexes kept in step, leftPackage
 * (first visible slot) and selectedPackage, drive refreshItemLayout and refreshSelectedItem, and
 * onClick moves them. Scroll and overscroll of the list are passed on to an outside
 * OnScrollContentListener.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.bean.CoursePackage;
import com.dy.rcp.listener.OnListenableScrollAbleListener;
import com.dy.rcp.listener.OnOverScrollListener;
import com.dy.rcp.listener.OnScrollContentListener;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.ListenableExpandListView;
import com.dy.rcp.view.adapter.CoursePackageAdapter;
import com.dy.rcpsdk.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCoursePackage extends Fragment implements View.OnClickListener, OnListenableScrollAbleListener {
    private ListenableExpandListView lvCourse;
    private TextView tvProfile;
    private LinearLayout lltTop;
    private ImageView imgLeft;
    private TextView tvLeft;
    private TextView tvCenter;
    private TextView tvRight;
    private ImageView imgRight;
    private CoursePackageAdapter adapter;
    private CoursePackage coursePackage;
    private List<CoursePackage.DataEntity.AttrsEntity> adapterList;
    /**
     * Index into the package data of the package in the left slot; the visible window is
     * leftPackage to leftPackage+2, and it is -1 until data arrives.
     */
    private int leftPackage;
    /**
     * Index into the package data of the chosen package, kept between leftPackage and
     * leftPackage+2 by onClick.
     */
    private int selectedPackage;
    private Logger L = LoggerFactory.getLogger(FragmentCoursePackage.class);
    private OnScrollContentListener onScrollContentListener;
    private float y;
    /**
     * Stays -1 unless set; onActivityCreated only requests data when it is above zero.
     */
    private int courseId = -1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the fragment's container does not size the layout's root.
        View v = inflater.inflate(R.layout.fragment_course_package, null);
        tvProfile = (TextView) v.findViewById(R.id.tv_profile);
        lvCourse = (ListenableExpandListView) v.findViewById(R.id.lv_course);
        imgLeft = (ImageView) v.findViewById(R.id.img_left);
        tvLeft = (TextView) v.findViewById(R.id.tv_left);
        tvCenter = (TextView) v.findViewById(R.id.tv_center);
        tvRight = (TextView) v.findViewById(R.id.tv_right);
        imgRight = (ImageView) v.findViewById(R.id.img_right);
        lltTop = (LinearLayout) v.findViewById(R.id.llt_top);
        // The top bar and description stay hidden until refreshData finds at least one package.
        lltTop.setVisibility(View.GONE);
        tvProfile.setVisibility(View.GONE);


        lvCourse.setGroupIndicator(null);
        adapterList = new ArrayList<>();
        adapter = new CoursePackageAdapter(getActivity(), adapterList);
        lvCourse.setAdapter(adapter);
        // Both indexes start at -1 so nothing counts as shown or selected before data loads.
        leftPackage = -1;
        selectedPackage = -1;


        lvCourse.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires on every scroll callback while the list has items, not only when the first
                // row reaches the top.
                if (totalItemCount > 0 && onScrollContentListener != null) {
                    onScrollContentListener.onScrollContentTop();
                }
            }
        });

        lvCourse.setOnOverScrollListener(new OnOverScrollListener() {

            @Override
            public void onTopOver(boolean isAtLimit, int scrollY, int maxScrollY) {
                // The listener is notified only for a pull past the top deeper than a tenth of the
                // limit, e.g. maxScrollY 200 and scrollY -30 gives 30 > 20, so it fires; scrollY
                // -15 does not.
                if (scrollY > -maxScrollY) {
                    if (-scrollY > maxScrollY / 10) {
                        onScrollContentListener.onScrollContentBottom();
                    }
                }
            }

            @Override
            public void onBottomOver(boolean isAtLimit, int scrollY, int maxScrollY) {
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // getInt gives 0 when the key is absent, which the check below treats like no id;
                // when arguments exist this replaces any value from setCourseId.
                courseId = bundle.getInt("courseId");
            }
        } catch (Exception e) {
            courseId = -1;
        }
        if (courseId > 0) {
            getPackageData(courseId);
        }

    }

    //刷新数据列表
    private void refreshData(CoursePackage coursePackage) {
        // Sets the window and selection to the first package, then draws the selection before the
        // bar; both refresh methods read coursePackage and expect at least one package.
        if (coursePackage != null) {
            if (coursePackage.getData().size() > 0) {
                leftPackage = 0;
                selectedPackage = 0;
                lltTop.setVisibility(View.VISIBLE);
                tvProfile.setVisibility(View.VISIBLE);
                refreshSelectedItem();
                refreshItemLayout();
            }

        }

    }

    //刷新选中的item
    private void refreshSelectedItem() {
        //刷新选中的文字颜色
        if (selectedPackage - leftPackage == 0) {
            tvLeft.setTextColor(getResources().getColor(R.color.title_bg));
            tvCenter.setTextColor(getResources().getColor(R.color.font_gray));
            tvRight.setTextColor(getResources().getColor(R.color.font_gray));
        } else if (selectedPackage - leftPackage == 1) {
            tvLeft.setTextColor(getResources().getColor(R.color.font_gray));
            tvCenter.setTextColor(getResources().getColor(R.color.title_bg));
            tvRight.setTextColor(getResources().getColor(R.color.font_gray));
        } else if (selectedPackage - leftPackage == 2) {
            tvLeft.setTextColor(getResources().getColor(R.color.font_gray));
            tvCenter.setTextColor(getResources().getColor(R.color.font_gray));
            tvRight.setTextColor(getResources().getColor(R.color.title_bg));
        }

        //刷新选中的包的简介
        tvProfile.setText(coursePackage.getData().get(selectedPackage).getDiscribe());

        //刷新包内容列表
        adapterList.clear();
        adapterList.addAll(coursePackage.getData().get(selectedPackage).getAttrs());
        adapter.notifyDataSetChanged();
    }

    //刷新三个套餐栏的布局
    private void refreshItemLayout() {
        //图片按钮状态
        if (leftPackage == 0) {
            imgLeft.setImageResource(R.drawable.icon_left_grey);
            imgLeft.setOnClickListener(null);
        } else {
            imgLeft.setImageResource(R.drawable.icon_left);
            imgLeft.setOnClickListener(this);
        }
        // The right arrow works only while a later window exists, e.g. with 5 packages leftPackage
        // 0 or 1 enables it and 2 greys it; 3 or fewer packages always grey it.
        if (coursePackage.getData().size() > 3 && leftPackage < coursePackage.getData().size() - 3) {
            imgRight.setImageResource(R.drawable.icon_right);
            imgRight.setOnClickListener(this);
        } else {
            imgRight.setImageResource(R.drawable.icon_right_grey);
            imgRight.setOnClickListener(null);
        }
        //套餐栏内容
        tvLeft.setText(coursePackage.getData().get(leftPackage).getName() + "\n(¥" + coursePackage.getData().get(leftPackage).getPrice() + ")");
        tvLeft.setOnClickListener(this);
        // When fewer packages remain than slots, the empty slot only loses its click listener and
        // keeps its old text.
        if (coursePackage.getData().size() > leftPackage + 1) {
            tvCenter.setText(coursePackage.getData().get(leftPackage + 1).getName() + "\n(¥" + coursePackage.getData().get(leftPackage + 1).getPrice() + ")");
            tvCenter.setOnClickListener(this);
        } else {
            tvCenter.setOnClickListener(null);
        }

        if (coursePackage.getData().size() > leftPackage + 2) {
            tvRight.setText(coursePackage.getData().get(leftPackage + 2).getName() + "\n(¥" + coursePackage.getData().get(leftPackage + 2).getPrice() + ")");
            tvRight.setOnClickListener(this);
        } else {
            tvRight.setOnClickListener(null);
        }

    }

    public void setOnScrollContentListener(OnScrollContentListener onScrollContentListener) {
        this.onScrollContentListener = onScrollContentListener;
    }

    private void getPackageData(int id) {
        String url = "http://api.example/usr/get-package?cid=" + id + "&token=YOUR_TOKEN";
        // The reply arrives in getPackageCallBack, which fills coursePackage and the views.
        H.doGet(url, getPackageCallBack);
    }

    private HCallback.HCacheCallback getPackageCallBack = new HCallback.HCacheCallback<String>() {
        @Override
        public void onSuccess(CBase cBase, HResp hResp, String data) throws Exception {
            Log.e("getPackage", data);
            // Cleared first so a failed or non-zero-code reply leaves no earlier package data
            // behind.
            coursePackage = null;
            Gson gson = new Gson();
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A reply without a numeric code throws JSONException and is only logged.
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    // Gson maps the whole reply, including the code field, onto CoursePackage;
                    // other parse failures land in the general catch.
                    coursePackage = gson.fromJson(data, CoursePackage.class);
                    refreshData(coursePackage);
                } else {
                    String msg = jsonObject.get("msg").toString();
                    ToastUtil.toastShort(msg);
                }
            } catch (JSONException jex) {
                L.warn("解析课程头部数据失败", jex);
            } catch (Exception ex) {
                L.warn("解析课程详情返回的json数据失败", ex);
            }
        }

        @Override
        public void onError(CBase cBase, String data, Throwable throwable) throws Exception {
            Log.e("error", String.valueOf(data));
        }
    };

    /**
     * Used only when the fragment has no arguments by the time onActivityCreated runs, since
     * arguments overwrite this value.
     */
    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    @Override
    public void onClick(View view) {
        if (view == imgLeft) {
            if (leftPackage > 0) {
                // After shifting left, a selection that was in the old right slot now sits at
                // leftPackage+3, outside the window, so it moves to the new right slot, e.g. left
                // 2 and selected 4 become left 1 and selected 3.
                leftPackage--;
                //判断当前选中的套餐是否在显示范围内
                if (selectedPackage == (leftPackage + 3)) {
                    selectedPackage = leftPackage + 2;
                    refreshSelectedItem();
                }
                refreshItemLayout();
            } else {
                ToastUtil.toastShort("没有上一个套餐了~");
            }
        } else if (view == imgRight) {
            // Same bound as the right arrow's in refreshItemLayout, so a click never moves the
            // window past the last three packages.
            if (coursePackage.getData().size() > 3 && leftPackage < coursePackage.getData().size() - 3) {
                leftPackage++;
                //判断当前选中的套餐是否在显示范围内
                if (selectedPackage == (leftPackage - 1)) {
                    selectedPackage = leftPackage;
                    refreshSelectedItem();
                }
                refreshItemLayout();
            } else {
                ToastUtil.toastShort("没有下一个套餐了~");
            }
        } else if (view == tvLeft) {
            // Each slot selects the package at its offset from leftPackage; refreshItemLayout
            // removes the listeners of empty slots so they cannot pick an index past the data.
            selectedPackage = leftPackage;
            refreshSelectedItem();
        } else if (view == tvCenter) {
            selectedPackage = leftPackage + 1;
            refreshSelectedItem();
        } else if (view == tvRight) {
            selectedPackage = leftPackage + 2;
            refreshSelectedItem();
        }
    }

    @Override
    public void onScrollAbleChanged(boolean isScrollAble) {
        if (lvCourse != null) {
            lvCourse.setIsScrollAble(isScrollAble);
            // A made-up ACTION_UP at time 0 and point (0,0) is passed to the list right after the
            // flag changes, so the list gets the end of a touch sequence.
            lvCourse.onTouchEvent(MotionEvent.obtain(0l, 0l, MotionEvent.ACTION_UP, 0, 0, 0));
        }

    }
}
