/*
 * Binds a list of notification beans to rows that show a title, text, date, an optional image and
 * a tip, and opens a screen when a row is tapped. Rows are recycled: a ViewHolder kept in the
 * view's tag holds the looked-up child views and the layout's original tip text, and each bind
 * resets every field from the current bean. The tap target depends on notiType: type 10 opens the
 * article detail screen with the bean's redirect URI, and types 12 and 13 open the exam detail or
 * exam package screen with contentKey as "id".
 */
package com.dy.aikexue.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.activity.ArtiNoticeDetailActivity;
import com.dy.aikexue.activity.ExamDetailActivity;
import com.dy.aikexue.activity.ExamPackageActivity;
import com.dy.aikexue.beans.NotificationBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ArticleAndExamNotiAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, so changes to the caller's list show after notifyDataSetChanged; getCount
     * reads its size, so it must not be null.
     */
    private List<NotificationBean> mData = null;

    public ArticleAndExamNotiAdapter(final Context context,
                                     final List<NotificationBean> data) {
        this.mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(final int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is only the position, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // Read before the inflate-or-reuse branch because fresh and recycled rows are both bound
        // from this bean.
        final NotificationBean notificationBean = mData.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_noti_article, parent, false);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_notify_item_title);
            // Bold and font are applied only when a row is inflated; recycled rows keep them, so
            // they are not repeated on rebind.
            viewHolder.tvTitle.getPaint().setFakeBoldText(true);
            BaseApp.setFont(viewHolder.tvTitle);
            viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_notify_item_content);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_notify_item_time);
            viewHolder.image = (SimpleDraweeView) view.findViewById(R.id.iv_notify_item_image);
            viewHolder.tv_read_all_tip = (TextView) view.findViewById(R.id.tv_read_all_tip);
            // Captured from the freshly inflated layout so a recycled row can restore the default
            // tip after a type 12 or 13 row replaced it.
            viewHolder.defaultTip = viewHolder.tv_read_all_tip.getText();
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // The tip text is set only for types 12 and 13; other types show the layout's default
        // text.
        if (notificationBean.notiType == 13 ||
                notificationBean.notiType == 12) {
            viewHolder.tv_read_all_tip.setText("查看详情");
        } else {
            viewHolder.tv_read_all_tip.setText(viewHolder.defaultTip);
        }
        viewHolder.tvTitle.setText(notificationBean.title);
        viewHolder.tvContent.setText(notificationBean.content);
        String time = "";
        // Zero or negative times show an empty string; a positive value is read as epoch
        // milliseconds, e.g. 86400000 becomes 1970-01-02 in UTC.
        if (notificationBean.createTime > 0) {
            time = getDateFormated(notificationBean.createTime);
        }
        viewHolder.tvTime.setText(time);

        // The image is set only for a non-empty string matching Patterns.WEB_URL; otherwise the
        // image is cleared.
        if (!TextUtils.isEmpty(notificationBean.imageUrl)
                && Patterns.WEB_URL.matcher(notificationBean.imageUrl).matches()) {
            Uri uri = Uri.parse(notificationBean.imageUrl);
            if (uri != null)
                viewHolder.image.setImageURI(uri);
        } else {
            viewHolder.image.setImageURI((Uri) null);
        }

        // A new listener is set on every bind and captures this bean, so a recycled row never
        // opens the item it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Any type other than 10, 12 or 13 does nothing when tapped.
                switch (notificationBean.notiType) {
                    case 10:
                        if (mContext != null) {
                            // Type 10 always opens the detail screen, sending an empty string when
                            // the redirect URI is missing.
                            if (!TextUtils.isEmpty(notificationBean.rediretUri)) {
                                intent.putExtra("redireturi", notificationBean.rediretUri);
                            } else {
                                intent.putExtra("redireturi", "");
                            }
                            intent.setClass(mContext, ArtiNoticeDetailActivity.class);
                            mContext.startActivity(intent);
                        }
                        break;
                    case 12:
                        // Types 12 and 13 need a non-empty contentKey; without one the tap is
                        // ignored.
                        if (!TextUtils.isEmpty(notificationBean.contentKey)
                                && mContext != null) {
                            intent.putExtra("id", notificationBean.contentKey);
                            intent.setClass(mContext, ExamDetailActivity.class);
                            mContext.startActivity(intent);
                        }
                        break;
                    case 13:
                        if (!TextUtils.isEmpty(notificationBean.contentKey)
                                && mContext != null) {
                            intent.putExtra("id", notificationBean.contentKey);
                            intent.setClass(mContext, ExamPackageActivity.class);
                            mContext.startActivity(intent);
                        }
                        break;
                }
            }
        });

        return view;
    }


    /**
     * A new formatter is built on each call and uses the device's default time zone, so the same
     * value can show a different day on devices in different zones.
     */
    private String getDateFormated(final long dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String sd = sdf.format(new Date(dateStr));
        return sd;
    }

    private static class ViewHolder {
        TextView tvTitle, tvContent, tvTime, tv_read_all_tip;
        CharSequence defaultTip;
        SimpleDraweeView image;
    }
}
