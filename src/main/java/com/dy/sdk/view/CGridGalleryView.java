/*
 * Lays out post photos as square image views in three columns, each side a third of maxWidth.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

import org.cny.awf.view.ImageView;

import java.util.List;

/**
 * The photos of a post in a grid of three columns, each a third of maxWidth.
 */
public class CGridGalleryView extends GridLayout {

    public CGridGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
    }

    public void setData(Context ctx, List<String> urls, int maxWidth) {
        // Old photos are cleared first, so calling setData again replaces the grid, and a null
        // list leaves it empty.
        removeAllViews();
        if (urls == null) {
            return;
        }
        // Integer division drops the remainder: a maxWidth of 1000 gives 333 px tiles.
        int size = maxWidth / 3;
        for (String url : urls) {
            ImageView image = new ImageView(ctx);
            image.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp = new LayoutParams();
            lp.width = size;
            lp.height = size;
            image.setLayoutParams(lp);
            // Each view gets its URL here, and the views are added in list order.
            image.setUrl(url);
            addView(image);
        }
    }
}
