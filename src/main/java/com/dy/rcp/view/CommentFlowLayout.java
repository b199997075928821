/*
 * Keeps one square image view per entry in pathList, growing or shrinking its children to match,
 * then loads each path. The literal "add" is shown as an upload placeholder drawable instead of
 * being loaded as a URL. setPathList stores the list and calls refresh, which reconciles the views
 * and then calls refreshImage. A click is mapped back to its index and forwarded, with the
 * matching path, to the optional OnPhotoClickListener; onClick and refreshImage index both lists
 * with the same i, which relies on refresh keeping them the same length.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dy.rcp.listener.OnPhotoClickListener;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.view.ImageView;

/**
 * 该类是评论浏览照片时使用的流式布局
 */

public class CommentFlowLayout extends FlowLayout implements View.OnClickListener {

    public CommentFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CommentFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentFlowLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Each thumbnail is a square one seventh of the screen width, e.g. 1080 / 7 = 154 px with
        // integer division; the size is fixed at construction.
        defaultImgSize = ScreenUtil.getScreenWidth(getContext()) / 7;
        imageViewList = new ArrayList<ImageView>();
    }

    /**
     * 刷新布局
     */
    public void refresh() {
        // A null list leaves the existing views as they are, so setPathList(null) changes nothing
        // on screen.
        if (pathList != null) {
            if (pathList.size() > imageViewList.size()) {
                for (int i = imageViewList.size(); i < pathList.size(); i++) {
                    ImageView imageView = new ImageView(getContext());

                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                            new ViewGroup.LayoutParams(defaultImgSize,
                                    defaultImgSize));
                    // The size is read before this view is added, so indexes 0, 6, 12 and so on
                    // get no margins and the rest get 10 px left and bottom, e.g. the seventh
                    // image (index 6) has no left margin.
                    if (imageViewList.size() % 6 != 0) {
                        layoutParams.leftMargin = 10;
                        layoutParams.bottomMargin = 10;
                    }
                    imageView.setLayoutParams(layoutParams);
                    imageViewList.add(imageView);
                    imageView.setOnClickListener(this);
                    imageView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                    addView(imageView);
                }
            } else if (pathList.size() < imageViewList.size()) {
                // count is captured once because the list shrinks inside the loop; each pass
                // removes the last view from both the layout and imageViewList, e.g. 5 views and 3
                // paths removes index 4 and then index 3.
                for (int i = pathList.size(), count = imageViewList.size(); i < count; i++) {
                    removeView(imageViewList.get(imageViewList.size() - 1));
                    imageViewList.remove(imageViewList.size() - 1);
                }
            }

            refreshImage();

        }

    }

    /**
     * 显示图片
     */
    private void refreshImage() {
        for (int i = 0; i < pathList.size(); i++) {
            // equals is called on each element, so every entry in pathList must be non-null.
            if (pathList.get(i).equals("add")) {
                imageViewList.get(i).setImageResource(
                        R.drawable.comment_upload_image);
            } else {
                imageViewList.get(i).setUrl(pathList.get(i));
            }

        }
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < imageViewList.size(); i++) {
            // The clicked view's position in imageViewList also picks the path, so the listener
            // gets the path shown in that view and its index.
            if (view.equals(imageViewList.get(i))) {
                if (onPhotoClickListener != null) {
                    onPhotoClickListener.onPhotoClick(pathList.get(i), i);
                }
            }
        }
    }

    public void setPathList(List<String> pathList) {
        // The list is kept by reference, so later changes to it appear only after another refresh
        // call.
        this.pathList = pathList;
        refresh();
    }

    private int defaultImgSize;
    /**
     * 图片地址集合
     */
    private List<String> pathList;
    /**
     * 图片
     */
    private List<ImageView> imageViewList;

    private OnPhotoClickListener onPhotoClickListener;

    public void setOnPhotoClickListener(
            OnPhotoClickListener onPhotoClickListener) {
        this.onPhotoClickListener = onPhotoClickListener;
    }

}
