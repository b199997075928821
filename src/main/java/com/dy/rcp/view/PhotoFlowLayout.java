/*
 * Flow layout showing one square ImageView per entry of a path list. refresh grows or shrinks its
 * pool of views to match the list, then binds each view to its path. Entries equal to "add" show a
 * built-in upload icon, and other entries go to PhotoLoader. Clicks are mapped back to the entry's
 * index and forwarded to an optional OnPhotoClickListener.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dy.rcp.listener.OnPhotoClickListener;
import com.dy.rcp.util.PhotoLoader;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoFlowLayout extends FlowLayout implements View.OnClickListener {

    private int defaultImgSize;
    private List<ImageView> imageViewList;
    private List<String> pathList;
    private OnPhotoClickListener onPhotoClickListener;
    private PhotoLoader photoLoader;

    public PhotoFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PhotoFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoFlowLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        // One fifth of screen width, for example 216 on a 1080-pixel-wide screen, used as both
        // width and height of each image.
        defaultImgSize = ScreenUtil.getScreenWidth(getContext()) / 5;
        // Kept in step with pathList by refresh, so index i in both refers to the same photo.
        imageViewList = new ArrayList<ImageView>();
        photoLoader = PhotoLoader.getInstance();
        photoLoader.setPlaceholderDrawable(getResources().getDrawable(R.drawable.image_grid_default));
    }

    public void refresh() {
        if (pathList != null) {
            if (pathList.size() > imageViewList.size()) {
                // New views are appended from the current pool size onward, so existing views and
                // their click handlers are reused.
                for (int i = imageViewList.size(); i < pathList.size(); i++) {
                    ImageView tempImg = new ImageView(getContext());
                    ViewGroup.LayoutParams tempParams = new ViewGroup.LayoutParams(defaultImgSize, defaultImgSize);
                    ViewGroup.MarginLayoutParams tempMarginPams = new ViewGroup.MarginLayoutParams(tempParams);
                    // 设置间距效果
                    if (imageViewList.size() % 4 != 0) {
                        tempMarginPams.leftMargin = 20;
                        tempMarginPams.bottomMargin = 20;
                    }
                    tempImg.setLayoutParams(tempMarginPams);
                    imageViewList.add(tempImg);
                    tempImg.setOnClickListener(this);
                    tempImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    addView(tempImg);
                }
            } else if (pathList.size() < imageViewList.size()) {
                // Removes from the end, so the remaining views keep their indexes.
                while (imageViewList.size() > pathList.size()) {
                    removeView(imageViewList.get(imageViewList.size() - 1));
                    imageViewList.remove(imageViewList.size() - 1);
                }
            }
            // Runs only when pathList is set; setPathList(null) leaves the current views as they
            // are.
            refreshImage();
        }
    }

    private void refreshImage() {
        for (int i = 0; i < pathList.size(); i++) {
            if (pathList.get(i).equals("add")) {
                imageViewList.get(i).setImageResource(R.drawable.comment_upload_image);
            } else {
                photoLoader.loadImage(pathList.get(i), imageViewList.get(i));
            }
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < imageViewList.size(); i++) {
            // A view's position in the pool is its index into pathList, and onPhotoClick receives
            // that index along with the path.
            if (v.equals(imageViewList.get(i))) {
                if (onPhotoClickListener != null) {
                    onPhotoClickListener.onPhotoClick(pathList.get(i), i);
                }
            }
        }
    }

    public void setPathList(List<String> pathList) {
        // Keeps the caller's list reference, so later edits to it appear only after the next
        // refresh().
        this.pathList = pathList;
        refresh();
    }

    public void setOnPhotoClickListener(OnPhotoClickListener onPhotoClickListener) {
        this.onPhotoClickListener = onPhotoClickListener;
    }
}
