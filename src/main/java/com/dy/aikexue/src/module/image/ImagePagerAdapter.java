/*
 * Pager adapter that builds one page per URL, each holding a zoomable Fresco drawee and a button;
 * pages are created on demand and torn down when the pager drops them. The view returned from
 * instantiateItem is also the page key, which isViewFromObject checks by identity, and a button
 * tap forwards the page's URL to the single OnItemClick listener.
 */
package com.dy.aikexue.src.module.image;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.image.frescosimple.zoomable.ZoomableDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<String> mImageUrls;
    private OnItemClick onItemClick;

    /**
     * Callback for the page button, given the URL at that page's position.
     */
    interface OnItemClick {
        void onClick(String url);
    }


    public ImagePagerAdapter(Context context, List<String> imageUrl) {
        mContext = context;
        mImageUrls = imageUrl;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mImageUrls == null ? 0 : mImageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 销毁页面时解绑图片控制器，清理内存
        ((ZoomableDraweeView) ((View) object).findViewById(R.id.image_SimpleDraweeView)).setController(null);
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with attachToRoot false and added to the container by hand below, since
        // PagerAdapter expects instantiateItem to add the page itself.
        View itemView = mLayoutInflater.inflate(R.layout.rcp_item_image_slide, container, false);
        // 设置图片URI
        DraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                .setUri(mImageUrls.get(position))
                .build();
        ZoomableDraweeView draweeView = (ZoomableDraweeView) itemView.findViewById(R.id.image_SimpleDraweeView);
        draweeView.setController(mDraweeController);
        ImageButton button = (ImageButton) itemView.findViewById(R.id.imageButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per page, so each button reports its own URL; with no
                // listener set the tap is ignored.
                if (onItemClick != null) {
                    onItemClick.onClick(mImageUrls.get(position));
                }
            }
        });
        container.addView(itemView);
        return itemView;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }
}
