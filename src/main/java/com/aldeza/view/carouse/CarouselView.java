/*
 * Shows a ViewPager that fills this FrameLayout. Its adapter builds one SimpleDraweeView per entry
 * of the shared mData list. setCarouseData replaces that list and goes back to the first page. Any
 * page change, whether swiped, turned automatically or set in code, reaches the listener through
 * select. startCarouse posts mTurn, and mTurn posts itself again every INTERVAL until stopCarouse
 * or detaching from the window removes it.
 */
package com.aldeza.view.carouse;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through images (each item's String.valueOf is its URL); while started it turns to the
 * next page every few seconds, the last one followed by the first.
 */
public class CarouselView extends FrameLayout {

    public interface OnSelectListener {
        /**
         * The page shown now, and its item.
         */
        void onSelect(int position, Object data);

        void onClickCarouse(int position);
    }

    /**
     * In milliseconds. It is the gap between automatic turns and also the wait before the first
     * turn after startCarouse.
     */
    private static final long INTERVAL = 3000;

    private final ViewPager mPager;
    /**
     * Shared by the adapter and mTurn, and its size is the page count. Any change to it must be
     * followed by notifyDataSetChanged on the adapter, as setCarouseData does.
     */
    private final List<Object> mData = new ArrayList<>();
    private OnSelectListener mListener;

    /**
     * Wraps around with a modulo. With 4 items on page 3, (3 + 1) % 4 = 0, so it turns back to the
     * first page. With 0 or 1 item it turns nothing but still posts itself again, so the loop runs
     * until removeCallbacks ends it.
     */
    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            if (mData.size() > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mData.size(), true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.setAdapter(new ImageAdapter());
        // Routes swipes and automatic turns to select, so the listener hears of every new page
        // however it was reached.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    /**
     * Shows the items from the first page on.
     */
    public void setCarouseData(List<Object> data) {
        // Copies the given items into mData, so later changes to the caller's list do not reach
        // the pager. A null list gives an empty carousel.
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        // Because getItemPosition returns POSITION_NONE, this call makes the pager drop and
        // rebuild every page, so no image shows an old item.
        mPager.getAdapter().notifyDataSetChanged();
        mPager.setCurrentItem(0, false);
        // ViewPager reports a page through onPageSelected only when it differs from the current
        // one, so this call covers a pager already on page 0. When the pager was elsewhere, the
        // listener may hear page 0 twice.
        select(0);
    }

    public void startCarouse() {
        // Removing first leaves one pending turn at most. Calling start twice does not double the
        // speed; it restarts the 3000 ms wait instead.
        removeCallbacks(mTurn);
        postDelayed(mTurn, INTERVAL);
    }

    public void stopCarouse() {
        removeCallbacks(mTurn);
    }

    /**
     * Settles on the page shown now and tells the listener about it again.
     */
    public void resetCurrentStatus() {
        int position = mPager.getCurrentItem();
        mPager.setCurrentItem(position, false);
        // Setting the same page again raises no selection event, so the listener is called
        // directly.
        select(position);
    }

    private void select(int position) {
        // With empty data, a select(0) does not reach the listener.
        if (mListener != null && position < mData.size()) {
            mListener.onSelect(position, mData.get(position));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so no posted turn outlives the window. After the view is attached again,
        // startCarouse must be called anew.
        stopCarouse();
        super.onDetachedFromWindow();
    }

    private class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, which instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            SimpleDraweeView image = new SimpleDraweeView(container.getContext());
            // A null item becomes the text "null" here.
            image.setImageURI(String.valueOf(mData.get(position)));
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The position is fixed when the page is built. Every data change rebuilds
                        // the pages, so it stays matched to mData.
                        mListener.onClickCarouse(position);
                    }
                }
            });
            container.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * New data rebuilds every page.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
