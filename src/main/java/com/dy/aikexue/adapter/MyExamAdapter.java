/*
 * Binds a fragment's list of exams and learning packages to rows with a description, title, size,
 * cover image and a stage button. The bean's Stage string sets the button: "0" download, "1"
 * update, "2" open, "4" downloading with a progress bar; any other value hides it. A tap reads the
 * bean's current Stage: an update decrements the static MyExamFragement.updateNum badge count,
 * saves the bean through MyExamsUtils and moves it to "2"; "2" opens a package screen or a Cocos
 * experiment; "4" goes back to "0". Taps that finish call notifyDataSetChanged, so getView rebinds
 * the row with the new stage.
 */
package com.dy.aikexue.adapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.Utils.MyExamsUtils;
import com.dy.aikexue.Utils.Utils;
import com.dy.aikexue.activity.ExamPackageActivity;
import com.dy.aikexue.activity.MainActivity;
import com.dy.aikexue.beans.myExamBean;
import com.dy.aikexue.fragment.MyExamFragement;
import com.dy.aikexue.view.DwndProgressBar;
import com.dy.sdk.cocos.CocosActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.json.JSONException;

public class MyExamAdapter extends BaseAdapter implements View.OnClickListener {

    private List<myExamBean> mBeans;
    /**
     * A fragment, not a Context; inflation, MyExamsUtils and starting screens all go through
     * getActivity(), so the fragment must be attached.
     */
    private MyExamFragement mContext;


    class ViewHolder {
        public TextView Desc;
        public SimpleDraweeView Image;
        public TextView Title;
        public TextView Price;
        public TextView Size;
        public DwndProgressBar progressBar;
        public ImageView statge;
        public TextView Speed;
        public ImageView pImage;
        public ImageView priceIcon;
        LinearLayout item_exam;
    }

    SharedPreferences sp;       //本地缓存
    SharedPreferences.Editor editor;
    MyExamsUtils utils;
    /**
     * Set again on every bind from IsLearnPack and read only by the size switch in that same
     * getView call.
     */
    String examtype;

    public MyExamAdapter(MyExamFragement context, List<myExamBean> exams) {
        this.mContext = context;
        this.mBeans = exams;
        // Built from the fragment's activity at construction, so the adapter has to be created
        // after the fragment is attached.
        utils = new MyExamsUtils(mContext.getActivity());
    }

    @Override
    public int getCount() {
        return mBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return mBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext.getActivity()).inflate(R.layout.item_exam, null);

            holder.Desc = (TextView) convertView.findViewById(R.id.content_exam);
            holder.Image = (SimpleDraweeView) convertView.findViewById(R.id.my_image_view);
            holder.Title = (TextView) convertView.findViewById(R.id.title_exam);
            holder.Price = (TextView) convertView.findViewById(R.id.examPrice);
            holder.Size = (TextView) convertView.findViewById(R.id.size_exam);
            holder.progressBar = (DwndProgressBar) convertView.findViewById(R.id.mprogressBar);
            holder.statge = (ImageView) convertView.findViewById(R.id.button);
            holder.Speed = (TextView) convertView.findViewById(R.id.speed);
            holder.pImage = (ImageView) convertView.findViewById(R.id.icon_pause);
            holder.priceIcon = (ImageView) convertView.findViewById(R.id.coin);
            holder.item_exam = (LinearLayout) convertView.findViewById(R.id.item_exam);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        //设置图片的大小

        ViewGroup.LayoutParams para = holder.Image.getLayoutParams();
        // The cover is forced to 440 by 340 pixels on every bind, overriding the layout's size.
        para.height = 340;
        para.width = 440;
        holder.Image.setLayoutParams(para);

        // Alternates row backgrounds: even positions get none (0) and odd positions get bg02_3x.
        holder.item_exam.setBackgroundResource(position % 2 == 0 ? 0 : R.drawable.bg02_3x);
        final myExamBean tmp = (myExamBean) getItem(position);
        if(tmp == null){
            BaseApp.mlog("myExamAdapter 内的 tmp 为空","");
            return null;
        }
        // A null or empty description shows the loading text in the view but leaves the bean
        // unchanged.
        if (tmp.Desc == null) {
            holder.Desc.setText("加载中.....");
        } else if (tmp.Desc.isEmpty()) {
            holder.Desc.setText("加载中.....");
        } else {
            holder.Desc.setText(tmp.Desc);
        }
        // Unlike Desc, the placeholder is written into the bean itself: three dots for null, five
        // for empty.
        if (tmp.Title == null) {
            tmp.Title = "加载中...";
        } else if (tmp.Title.isEmpty()) {
            tmp.Title = "加载中.....";
        }
        if (holder.Title != null){
            holder.Title.setText(tmp.Title); //如果是null 会闪退
            holder.Title.setTextSize(14);
            BaseApp.setFont(holder.Title);
        }

        holder.Size.setVisibility(View.VISIBLE);

        // Learning packages show an experiment count before the size; if changeSizeToMB returns S
        // and Num is 5, the text is "共5个实验/S".
        if(tmp.IsLearnPack){
            examtype = "package";
        }else {
            examtype = "exam";
        }
        String size =  Utils.changeSizeToMB(tmp.Size);
        switch (examtype) {
            case "exam":
                holder.Size.setText(size);
                break;
            case "package":
                String all = "共"+tmp.Num+"个实验"+"/"+size;
                holder.Size.setText(all);
                break;
        }
        // The price and coin icon are hidden for every row.
        holder.priceIcon.setVisibility(View.GONE);
        holder.Price.setVisibility(View.GONE);

        // A row without an image URL has its image cleared, so a recycled row does not keep the
        // previous item's cover.
        if (tmp.Image != null && !tmp.Image.isEmpty() && tmp.Image.length() > 0){
            Uri uri = Uri.parse(tmp.Image);
            if(uri != null)
                holder.Image.setImageURI(uri);
        } else {
            holder.Image.setImageURI((Uri) null);
        }

        // Copied into the shared field for the display switch below; the click listener reads
        // tmp.Stage at tap time instead, so it sees any change made since this bind.
        Stage = tmp.Stage;
        final ViewHolder viewHolder = holder;
        holder.statge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each case reads and changes only this row's bean; the view refresh comes from
                // notifyDataSetChanged at the end.
                switch (tmp.Stage) {
                    case "0":
                        holder.statge.setVisibility(View.VISIBLE);
                        break;
                    case "1":
                        if (holder.statge != null) {
                            holder.statge.setVisibility(View.VISIBLE);
                        }
                        // Without the badge view the whole update is dropped: no count change, no
                        // save, no stage change and no refresh.
                        if ((MainActivity.imgPoint == null)){
                            return;
                        }

                        // updateNum is static and shared by all rows; each update tap takes one
                        // off, and the badge hides once it reaches 0, e.g. 1 becomes 0.
                        MyExamFragement.updateNum--;
                        if (MyExamFragement.updateNum > 0) {
                            MainActivity.imgPoint.setContent(MyExamFragement.updateNum);
                            MainActivity.imgPoint.show();
                        } else {
                            MainActivity.imgPoint.hide();
                        }

                        // If saving throws JSONException, a toast shows and the method returns
                        // before the stage change, so the row stays on "1".
                        try{
                            if(tmp != null && utils != null){
                                utils.updateMyexamsToLocal(tmp);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            if (MainActivity.activity != null) {
                                Toast.makeText(MainActivity.activity, "更新失败", Toast.LENGTH_LONG).show();
                            }
                            return;
                        }

                        if(tmp != null){
                            // The stage changes only after a successful save, so the rebind below
                            // shows the open icon.
                            tmp.Stage = "2";
                        }
                        break;
                    case "2":
                        // Packages open ExamPackageActivity marked as bought; single exams need a
                        // non-null, non-empty abbrTitle before the Cocos screen is started.
                        if (tmp.Id != null) {
                            if (tmp.IsLearnPack) {
                                Intent intent = new Intent();
                                intent.putExtra("id", tmp.Id);
                                intent.putExtra("isBuy", true);
                                intent.setClass(mContext.getActivity(), ExamPackageActivity.class);
                                mContext.getActivity().startActivity(intent);
                            } else {
                                if(tmp.abbrTitle == null ){
                                    if(MainActivity.activity != null) {
                                        Toast.makeText(MainActivity.activity, "打开失败,标题缩写为空" + tmp.abbrTitle, Toast.LENGTH_LONG).show();
                                    }
                                    return;
                                }
                                if (tmp.abbrTitle.isEmpty() || tmp.abbrTitle.equals("")) {
                                    if (MainActivity.activity != null) {
                                        Toast.makeText(MainActivity.activity, "打开失败,标题缩写为空" + tmp.abbrTitle, Toast.LENGTH_LONG).show();
                                    }
                                    return;
                                }

                                //打开实验
                                Intent intent = CocosActivity.getIntent(mContext.getActivity(), tmp.Id, tmp.abbrTitle);
                                mContext.getActivity().startActivity(intent);
                            }
                        } else {
                            // With no Id the tap returns without refreshing the list.
                            return;
                        }
                        break;
                    // Tapping a downloading row shows a pause toast and moves it back to "0", so
                    // the rebind shows the download icon.
                    case "4":
                        if (MainActivity.activity != null) {
                            Toast.makeText(MainActivity.activity, "您暂停了下载", Toast.LENGTH_LONG).show();
                        }
                        if(tmp != null){
                            tmp.Stage = "0";
                        }
                        break;
                    // Unknown stages hide the progress views and the button straight away;
                    // notifyDataSetChanged then rebinds to the same hidden state.
                    default:
                        if(holder != null){
                            notShowDownloadBtn(holder);
                        }
                        if (holder.statge != null) {
                            holder.statge.setVisibility(View.GONE);
                        }
                }
                // Reached only by cases that did not return early; it triggers getView again,
                // which applies the new Stage.
                notifyDataSetChanged();
            }
        });


        // Chooses the button image from the Stage value at bind time; each branch first hides the
        // download progress views, except "4", which shows them.
        switch (Stage) {
            case "0":
                if(viewHolder != null){
                    notShowDownloadBtn(viewHolder);
                }
                if (viewHolder.statge != null) {
                    viewHolder.statge.setVisibility(View.VISIBLE);
                    viewHolder.statge.setImageResource(R.drawable.download_3x_selector);
                }
                break;
            case "1":
                if(viewHolder != null){
                    notShowDownloadBtn(viewHolder);
                }
                if (viewHolder.statge != null) {
                    viewHolder.statge.setVisibility(View.VISIBLE);
                    viewHolder.statge.setImageResource(R.drawable.update_3x_selector);
                }

                break;
            case "2":
                if(viewHolder != null){
                    notShowDownloadBtn(viewHolder);
                }
                if (viewHolder.statge != null) {
                    viewHolder.statge.setVisibility(View.VISIBLE);
                    viewHolder.statge.setImageResource(R.drawable.open_3x_selector);
                }

                try{
                    if(tmp != null && utils != null){
                        // Every bind of an open row saves the bean again through MyExamsUtils; a
                        // JSONException here is only printed and the row still shows.
                        utils.setMyexamsToLocal(tmp);
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }

                break;


            case "4":       //下载中另加stage 4 下载中
                if (viewHolder.statge != null) {
                    if (viewHolder.progressBar != null) {
                        if (viewHolder.Speed != null) {
                            // All three views must exist; if any one is null, this row's
                            // visibility is left as it was.
                            viewHolder.statge.setVisibility(View.GONE);
                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                            viewHolder.Speed.setVisibility(View.VISIBLE);
                            // The speed label always shows the same fixed text, and the progress
                            // bar's value is not set here.
                            viewHolder.Speed.setText("176K/S");
                        }
                    }
                }
                break;
            default:
                if(viewHolder != null){
                    notShowDownloadBtn(viewHolder);
                }
                if (viewHolder.statge != null) {
                    viewHolder.statge.setVisibility(View.GONE);
                }
                break;
        }

        return convertView;
    }

    //获取当下载的状态
    String Stage;

    /**
     * Row taps are handled by the listener set on each stage button in getView; this method does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        //内部消化了
    }


    /**
     * 为viewholder 内涵的控件设置未显示
     */
    private void notShowDownloadBtn(ViewHolder mViewHolder) {
        // The three views are hidden only when all three exist; if any is null, none of them
        // change.
        if (mViewHolder.progressBar != null) {
            if (mViewHolder.Speed != null) {
                if (mViewHolder.pImage != null) {
                    mViewHolder.progressBar.setVisibility(View.GONE);
                    mViewHolder.Speed.setVisibility(View.GONE);
                    mViewHolder.pImage.setVisibility(View.GONE);
                }
            }
        }
    }
}
