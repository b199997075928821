/*
 * Binds exam and package entries to list rows. Each row shows an image, title, price, description
 * and an action button whose look depends on the entry's stage, and taps lead to a detail screen,
 * a Cocos player or a payment screen. Each entry's Stage string ("0", "2", "3" or "4") picks both
 * the button look in getView and what a tap on the button area does. The tap handler changes Stage
 * and calls notifyDataSetChanged so that getView redraws the row. Buying goes through TurnToPay,
 * which may first show a bind-or-login prompt; when the payment screen is started for a result,
 * the tapped row and entry are kept so updateItem can later mark that entry as opened and show its
 * detail screen.
 */
package com.dy.aikexue.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.R;
import com.dy.aikexue.Utils.Utils;
import com.dy.aikexue.activity.BindPhoneNumberActivity;
import com.dy.aikexue.activity.ExamDetailActivity;
import com.dy.aikexue.activity.ExamPackageActivity;
import com.dy.aikexue.activity.MainActivity;
import com.dy.aikexue.activity.PayComfirmActivity;
import com.dy.aikexue.beans.ExamOrderBean;
import com.dy.aikexue.beans.myExamBean;
import com.dy.aikexue.model.UserModel;
import com.dy.aikexue.view.StrokeTextView;
import com.dy.sdk.cocos.CocosActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are recycled through a MyViewHolder stored as the view's tag, so each branch of getView
 * must reset what an earlier entry may have set on the same views.
 */
public class SearchExamListAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Not null after construction: both constructors replace a null list with an empty one, so
     * getCount returns 0 instead of throwing.
     */
    public List<myExamBean> data = null;
    /**
     * Passed to startActivityForResult in TurnToPay; only the Activity constructor sets it, so the
     * Context constructor leaves it at 0.
     */
    public int requestCode;

    /**
     * Set in TurnToPay only when the payment screen is started for a result, and read by
     * updateItem; both fields stay null until a buy tap gets that far.
     */
    private myExamBean clickData;
    private MyViewHolder clickItem;

    /**
     * Optional callback that getView tells the position of each non-null entry it binds; when it
     * is null, nothing is notified.
     */
    public DyLoad dyLoad;

    public SearchExamListAdapter(Activity mainActivity, List<myExamBean> list,int requestCode) {
        this.requestCode=requestCode;
        this.context = mainActivity;
        List<myExamBean> temp = list;
        if (temp == null) {
            temp = new ArrayList<myExamBean>(0);
        }
        this.data = temp;
    }

    public SearchExamListAdapter(Context context, List<myExamBean> list) {
        this.context = context;
        List<myExamBean> temp = list;
        if (temp == null) {
            temp = new ArrayList<myExamBean>(0);
        }
        this.data = temp;
    }

    /**
     * Works on the row and entry remembered by TurnToPay: it switches that button to the open
     * icon, moves the entry to stage "2" so later taps open it, and starts its detail screen.
     * Before any buy tap both fields are null, so it does nothing.
     */
    public void updateItem(){
        if(clickItem != null){
            clickItem.btnDownload.setImageResource(R.drawable.open_3x_selector);
        }
        if(clickData != null){
            clickData.Stage = "2";

            openDetail(clickData);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views so that a recycled row skips repeated findViewById lookups.
     */
    private class MyViewHolder {
        LinearLayout item_exam;
        SimpleDraweeView draweeView;
        TextView title;
        StrokeTextView price;
        TextView desc;
        TextView sizeAndNum;
        TextView speed;
        FrameLayout progressBar;
        ImageView btnDownload;
        ImageView coin;
        RelativeLayout down_exam;
        public MyViewHolder(View item) {
            item_exam = (LinearLayout) item.findViewById(R.id.item_exam);
            draweeView = (SimpleDraweeView) item.findViewById(R.id.my_image_view);
            title = (TextView) item.findViewById(R.id.title_exam);
            price = (StrokeTextView) item.findViewById(R.id.examPrice);
            desc = (TextView) item.findViewById(R.id.content_exam);
            sizeAndNum = (TextView) item.findViewById(R.id.size_exam);

            speed = (TextView) item.findViewById(R.id.speed);
            progressBar = (FrameLayout) item.findViewById(R.id.progressBar);
            btnDownload = (ImageView) item.findViewById(R.id.button);
            coin = (ImageView) item.findViewById(R.id.coin);
            down_exam = (RelativeLayout) item.findViewById(R.id.down_exam);
        }
    }

    /**
     * Restores the plain button look used by stages "0", "2" and "3", hiding the progress frame
     * and the speed text that stage "4" shows.
     */
    private void showBtn(MyViewHolder holder) {
        if (holder != null) {
            holder.btnDownload.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.speed.setVisibility(View.GONE);

        }
    }

    /**
     * Only the types "exam" and "package" start a screen, each passing the entry Id under "id";
     * any other type, an empty type or a null entry does nothing.
     */
    private void openDetail(myExamBean exam) {
        if(exam != null && !TextUtils.isEmpty(exam.type)){
            if (exam.type.equals("exam")) {
                Intent i = new Intent();
                i.putExtra("id", exam.Id);
                i.setClass(context, ExamDetailActivity.class);
                context.startActivity(i);
            } else if (exam.type.equals("package")) {
                Intent i = new Intent();
                i.putExtra("id", exam.Id);
                i.setClass(context, ExamPackageActivity.class);
                context.startActivity(i);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        MyViewHolder holder;
        final myExamBean exam = data.get(position);
        // A null convertView means a new row, so it is inflated and given a new holder; otherwise
        // the holder already in the tag is reused.
        if (view == null) {
            view = View.inflate(context, R.layout.item_exam, null);
            holder = new MyViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MyViewHolder) view.getTag();
        }
        if(exam!=null) {
            if(dyLoad !=null) {
                dyLoad.onDyLoad(position);
            }
            if(!TextUtils.isEmpty(exam.Image)){
                Uri uri = Uri.parse(exam.Image);
                holder.draweeView.setImageURI(uri);
            } else {
                holder.draweeView.setImageURI((Uri) null);
            }
            holder.title.setText(exam.Title);
            // A price of zero or less shows the free label without the coin icon; otherwise the
            // price is formatted to two decimals with padding spaces, so 12.5 becomes " 12.50 ".
            if(exam.RealPrice<=0){
                holder.coin.setVisibility(View.GONE);
                holder.price.setText("限时免费");
            }else {
                holder.coin.setVisibility(View.VISIBLE);
                holder.price.setText(String.format(" %.2f ",exam.RealPrice));
            }

            holder.price.setStrokeColorAndWith(Color.parseColor("#4B3422"),2);
            holder.desc.setText(exam.Desc);
            // Alternating background: even positions clear it with resource 0, and odd ones, such
            // as position 3, get bg02_3x.
            holder.item_exam.setBackgroundResource(position%2==0?0:R.drawable.bg02_3x);
            // Click handlers and button state are bound only when type is non-empty; else cleared.
            if (!TextUtils.isEmpty(exam.type)) {
                // Only packages show their count and size, for example Num 5 gives "5个实验/"
                // followed by the text from Utils.changeSizeToMB(Size).
                if (exam.type.equals("package")) {
                    holder.sizeAndNum.setVisibility(View.VISIBLE);
                    holder.sizeAndNum.setText(exam.Num + "个实验/" + Utils.changeSizeToMB(exam.Size));
                } else {
                    holder.sizeAndNum.setVisibility(View.GONE);
                }
                // A tap on the row body opens the detail screen whatever the Stage.
                holder.item_exam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openDetail( exam);
                    }
                });
                // The listener below passes the holder to TurnToPay, and an anonymous class can
                // only capture final locals.
                final MyViewHolder finalHolder = holder;
                holder.down_exam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stage must not be null here, since a switch on a null String throws
                        // NullPointerException; a value outside the four cases changes nothing but
                        // still triggers the redraw at the end.
                        switch (exam.Stage) {
                            case "0":
                                exam.Stage = "4";
                                // The progress shows for a second, unless paused in the meantime.
                                view.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the user tapped again within the second, Stage is
                                        // back at "0" and this delayed task leaves the entry
                                        // alone.
                                        if ("4".equals(exam.Stage)) {
                                            Toast.makeText(context, "加载成功", Toast.LENGTH_LONG).show();
                                            exam.Stage = "2";
                                            notifyDataSetChanged();
                                        }
                                    }
                                }, 1000);
                                break;
                            case "2":
                                // A free entry that has an Id and a positive version is first
                                // registered through joinFreeExam, then opened as usual.
                                if (exam.RealPrice <=0 && !TextUtils.isEmpty(exam.Id) && exam.version > 0 && context != null){
                                    ExamPackageActivity.joinFreeExam(context,exam.Id,exam.version);
                                }
                                if (exam.type.equals("package")) {
                                    openDetail( exam);
                                } else {
                                    if(exam.abbrTitle != null && !exam.abbrTitle.equals("")){
                                        // An exam needs abbrTitle to build the Cocos intent; the
                                        // intent is built from MainActivity.activity and started
                                        // through context.
                                        Intent intent = CocosActivity.getIntent(MainActivity.activity,exam.Id,exam.abbrTitle);
                                        context.startActivity(intent);
                                    }else {
                                        Toast.makeText(context,"该实验正在制作中或已失效",Toast.LENGTH_LONG).show();
                                        // Returning here skips the redraw at the end, since the
                                        // entry's stage did not change.
                                        return;
                                    }
                                }
                                break;
                            case "3":
                                // && binds tighter than ||, so packages and other non-exam types
                                // always go to payment, while an exam also needs a non-empty
                                // abbrTitle.
                                if (exam.abbrTitle != null && !exam.abbrTitle.equals("") || !exam.type.equals("exam")) {
                                    TurnToPay(exam, finalHolder);
                                }else {
                                    Toast.makeText(context,"该实验正在制作中或已失效",Toast.LENGTH_LONG).show();
                                    return;
                                }
                                break;
                            case "4":
                                Toast.makeText(context, "您暂停了下载", Toast.LENGTH_LONG).show();
                                // Pausing returns the entry to "0", so the delayed task queued in
                                // the "0" case finds no "4" and does nothing.
                                exam.Stage = "0";
                                break;
                        }
                        // Redraws every row so that getView picks up the new Stage.
                        notifyDataSetChanged();
                    }
                });

                // The button look matches the tap handler: download for "0", open for "2", buy for
                // "3", and the progress frame with speed for "4".
                switch (exam.Stage) {
                    case "0":
                        showBtn(holder);
                        holder.btnDownload.setImageResource(R.drawable.download_3x_selector);
                        break;
                    case "2":
                        showBtn(holder);
                        holder.btnDownload.setImageResource(R.drawable.open_3x_selector);
                        break;
                    case "3":
                        showBtn(holder);
                        holder.btnDownload.setImageResource(R.drawable.buy_3x_selector);
                        break;
                    case "4":
                        //设置进度条上边的ImageButton隐藏
                        holder.btnDownload.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.speed.setVisibility(View.VISIBLE);
                        // Speed is shown as given with a "K/S" suffix, so 120 shows "120K/S".
                        holder.speed.setText(exam.Speed + "K/S");
                        break;
                }
            } else {
                // A row without a type has nothing to open, so a recycled row drops the handlers
                // and button of the exam it showed before.
                holder.item_exam.setOnClickListener(null);
                holder.down_exam.setOnClickListener(null);
                holder.sizeAndNum.setVisibility(View.GONE);
                holder.btnDownload.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.speed.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Builds a PayComfirmActivity intent carrying an ExamOrderBean under "exam_order_data", then
     * either starts it or first shows the bind-or-login dialog. Nothing happens without a context,
     * a holder, an entry or an entry Id.
     */
    private void TurnToPay(final myExamBean exam, final MyViewHolder holder) {
        if (context == null || holder == null) return;
        if (exam == null || TextUtils.isEmpty(exam.Id))    return;

        final ExamOrderBean examOrderBean = new ExamOrderBean(exam.Id, exam);

        final Intent intent = new Intent(context, PayComfirmActivity.class);
        intent.putExtra("exam_order_data", examOrderBean);

        // The dialog is shown only while the stored first-buy flag is still set, the user has no
        // phone number and is not logged in through WeChat.
        boolean isShowLoginTip = false;
        if (Utils.getIsClickBuyBtnFirst(context)) {
            //第一次点击购买且未登录,去绑定手机或登录帐号提醒
            if (UserModel.getInstance().getPhone().isEmpty() && !Utils.getIsLoginWeChat(context)){
                isShowLoginTip = true;
            }
        }
        if (!isShowLoginTip) {
            // Only an Activity can start a screen for a result, and in that case the row and entry
            // are remembered for updateItem; a plain Context starts the screen without a result
            // and remembers nothing.
            if(context instanceof Activity){
                ((Activity) context).startActivityForResult(intent, requestCode);
                clickItem = holder;
                clickData = exam;
            }else {
                context.startActivity(intent);
            }

        } else {
            // The flag is cleared before the dialog shows, so the dialog appears only once,
            // whichever button is chosen.
            Utils.setIsClickBuyBtnFirst(context,false);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("绑定手机或登录才可同步您的购买记录到其他设备哦");
            builder.setTitle("提示");
            // The positive button continues exactly like the no-dialog path above, including
            // remembering the row and entry for updateItem.
            builder.setPositiveButton("暂不绑定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(context instanceof Activity){
                        ((Activity) context).startActivityForResult(intent, requestCode);
                        clickItem = holder;
                        clickData = exam;
                    }else {
                        context.startActivity(intent);
                    }

                }
            });

            // The negative button goes to phone binding instead and does not start payment; this
            // local intent shadows the payment intent.
            builder.setNegativeButton("去绑定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(context, BindPhoneNumberActivity.class);
                    context.startActivity(intent);
                }
            });


            builder.create().show();
        }
    }

    /**
     * Callback type for the dyLoad field; getView calls it before binding the row's views.
     */
    public interface DyLoad{
        void onDyLoad(int position);
    }
}
