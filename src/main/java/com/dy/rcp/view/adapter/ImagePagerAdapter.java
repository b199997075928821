/*
 * Pages network images in a ViewPager. instantiateItem builds a centre-cropped image view per
 * page, adds it to the container and returns it as the page key. destroyItem removes that view
 * again. With the infinite loop on and more than one image, the count is Integer.MAX_VALUE and
 * positions wrap round the list.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;

import org.cny.awf.view.ImageView;

import java.util.List;

/**
 * The pages of an image carousel, one network image each; with infinite loop it goes round without end.
 */
public class ImagePagerAdapter extends PagerAdapter {
	private final Context context;
	private final List<String> urls;
	private boolean isInfiniteLoop;

	public ImagePagerAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	@Override
	public int getCount() {
		// A single image never loops, so it stays one fixed page.
		return isInfiniteLoop && urls.size() > 1 ? Integer.MAX_VALUE : urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setScaleType(ScaleType.CENTER_CROP);
		// With 3 images, position 7 shows image 1 (7 % 3). Without the loop the position is
		// already below the size.
		image.setUrl(urls.get(position % urls.size()));
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
