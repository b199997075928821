/*
 * Shows course comments in a ListenableListView topped by a rating summary header, and reports
 * scroll events to an OnScrollContentListener so an enclosing view can hand scrolling between
 * itself and the list. Over-scrolling past the top by more than a tenth of the maximum distance
 * calls onScrollContentBottom. Every scroll callback while the list has rows calls
 * onScrollContentTop. The enclosing view turns list scrolling on and off through
 * onScrollAbleChanged.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.listener.OnListenableScrollAbleListener;
import com.dy.rcp.listener.OnOverScrollListener;
import com.dy.rcp.listener.OnScrollContentListener;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.view.ListenableListView;
import com.dy.rcp.view.RatingFloatStar;
import com.dy.rcp.view.adapter.CourseCommentAdapter;
import com.dy.rcpsdk.R;

public class FragmentCourseCommentList extends Fragment implements OnListenableScrollAbleListener {

    private OnScrollContentListener onScrollContentListener;
    private TextView tvCount;
    private RatingFloatStar starComplex;
    private TextView tvProfile;
    private TextView tvQuality;
    private TextView tvServer;
    private ListenableListView lvCommemt;
    private CourseCommentAdapter adapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_course_comment_list, null);
       // The fragment is as wide as the screen and as tall as the screen minus 100 dp, converted
       // to pixels by ScreenUtil.
       LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(getContext()),ScreenUtil.getScreenHeight(getContext())-ScreenUtil.dip2px(getContext(),100));
        v.setLayoutParams(params);
        lvCommemt = (ListenableListView)v.findViewById(R.id.lv_commemt);
        View headerView = inflater.inflate(R.layout.item_course_comment_header, null);
        assignViews(headerView);
        // The header is added before setAdapter, the order older ListView versions require; it
        // also counts as an item, so totalItemCount is above 0 even with no comments.
        lvCommemt.addHeaderView(headerView);
        adapter = new CourseCommentAdapter(getActivity());
        lvCommemt.setAdapter(adapter);

        lvCommemt.setOnOverScrollListener(new OnOverScrollListener() {
            @Override
            public void onTopOver(boolean isAtLimit, int scrollY, int maxScrollY) {
                // 越界滑动距离超过最大距离的1/10时通知滑到内容底部
                if (scrollY > -maxScrollY && -scrollY > maxScrollY / 10) {
                    onScrollContentListener.onScrollContentBottom();

                }
            }

            @Override
            public void onBottomOver(boolean isAtLimit, int scrollY, int maxScrollY) {

            }
        });

        lvCommemt.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0){
                    if (onScrollContentListener != null){
                        onScrollContentListener.onScrollContentTop();
                    }
                }

            }
        });
        return v;
    }
    private void assignViews(View v){
        tvCount = (TextView)v.findViewById(R.id.tv_count);
        starComplex = (RatingFloatStar)v.findViewById(R.id.star_complex);
        tvProfile = (TextView)v.findViewById(R.id.tv_profile);
        tvQuality = (TextView)v.findViewById(R.id.tv_quality);
        tvServer = (TextView)v.findViewById(R.id.tv_server);
    }

    public void setOnScrollContentListener(OnScrollContentListener onScrollContentListener) {
        this.onScrollContentListener = onScrollContentListener;
    }

    @Override
    public void onScrollAbleChanged(boolean isScrollAble) {
        if (lvCommemt != null){
            lvCommemt.setIsScrollAble(isScrollAble);
            // A synthetic ACTION_UP ends any touch gesture in progress, so the new scroll setting
            // starts with a fresh gesture.
            lvCommemt.onTouchEvent( MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }
}
