/*
 * Pages a ViewPager through image URLs, each page a blurred SimpleDraweeView loaded through
 * FrescoUtil. Removed pages go into mCacheList, and instantiateItem takes from that cache before
 * inflating, so page views are reused. Because getItemPosition returns POSITION_NONE, every page
 * is rebuilt after refresh.
 */
package com.dy.aikexue.src.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.aikexue.csdk.util.FrescoUtil;
import com.dy.aikexue.src.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerViewAdapter extends PagerAdapter {
    private List<SimpleDraweeView> mCacheList = new ArrayList<>();
    private List<String> mListData = new ArrayList<>();
    private Context mContext;

    public ViewPagerViewAdapter(Context context) {
        mContext = context;
    }

    public void refresh(List<String> strings) {
        // Keeps the given list itself rather than a copy; null becomes an empty list.
        mListData = strings;
        if (mListData == null) {
            mListData = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // The page view must be a SimpleDraweeView, which is what instantiateItem returns.
        mCacheList.add((SimpleDraweeView) view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        if (mCacheList.isEmpty()) {
            view = LayoutInflater.from(mContext).inflate(R.layout.rcp_view_pager_blur_layout, null, false);
        } else {
            // The view is taken from the front of the cache, and the new URL is loaded over
            // whatever the reused view showed before.
            view = mCacheList.remove(0);
        }
        SimpleDraweeView img = (SimpleDraweeView) view;
        String url = mListData.get(position);
        FrescoUtil.showUrlBlur(img, url, 1, 100);
        container.addView(view);
        return view;
    }
}
