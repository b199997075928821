/*
 * Shows a grid of photo paths from allList and marks each one as checked when it appears in
 * selectedList. A tap adds or removes that path, with at most six selected. selectedList is the
 * list passed in and is changed in place. After each tap the count is pushed to the hosting
 * ChoosePhotoActivity through setCountText. Images load through the shared PhotoLoader with a
 * placeholder drawable.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dy.rcp.activity.ChoosePhotoActivity;
import com.dy.rcp.util.PhotoLoader;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.view.dialog.TipDialog;
import com.dy.rcpsdk.R;

import java.util.List;

public class ChoosePhotoAdapter extends BaseAdapter{

	private List<String> selectedList;
	private List<String> allList;
	
	private Context context;
	private ChoosePhotoActivity activity;
	private PhotoLoader photoLoader;
	
	public ChoosePhotoAdapter(List<String> selectedList,List<String> allList,Context context){
		this.selectedList = selectedList;
		this.allList = allList;
		this.context = context;
		// The context must be a ChoosePhotoActivity, or this cast throws.
		activity = (ChoosePhotoActivity) context;
		photoLoader = PhotoLoader.getInstance();
		photoLoader.setPlaceholderDrawable(context.getResources().getDrawable(R.drawable.image_grid_default));
	}
	
	@Override
	public int getCount() {
		return allList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_photo, null);
			// Each tile is a square whose side is a third of the screen width minus
			// ScreenUtil.dip2px(context, 5). For a 1080 px width and a 15 px result, that is 345
			// px.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ScreenUtil.getScreenWidth(context)/3-ScreenUtil.dip2px(context, 5), ScreenUtil.getScreenWidth(context)/3-ScreenUtil.dip2px(context, 5));
			convertView.setLayoutParams(lp);
			holder = new ViewHolder();
			holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
			holder.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		boolean isIn = false;
		// Selection is tested with String.contains, so a selected entry that includes this path as
		// a substring also counts as a match.
		for(int i=0;i<selectedList.size();i++){
			if(selectedList.get(i).contains(allList.get(position))){
				isIn = true;
				break;
			}
		}
		refreshStatus(holder,isIn);
		photoLoader.loadImage(allList.get(position), holder.img_photo);
		final ViewHolder finalHolder = holder;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 是否在集合中，若在，删除
				 */
				boolean isIn = false;
				int j = 0;
				for(int i=0;i<selectedList.size();i++){
					if(selectedList.get(i).contains(allList.get(position))){
						isIn = true;
						j=i;
						break;
					}
				}
				if(isIn){
					selectedList.remove(j);
					isIn = false;
				}else{
					// A seventh pick is refused with a TipDialog, and the tile stays unchecked.
					if(selectedList.size()<6){
						selectedList.add(allList.get(position));
						isIn = true;
					}else{
						TipDialog tipDialog = new TipDialog(context,"您最多只能选择6张照片","我知道了");
						tipDialog.show();
					}
				}
				// Updates the holder captured at bind time. That holder has this row's current
				// views, because a new listener is set on every bind.
				refreshStatus(finalHolder, isIn);
				activity.setCountText(selectedList.size());
			}
		});
		return convertView;
	}
	
	private void refreshStatus(ViewHolder holder,boolean isIn){
		if(isIn){
			holder.img_status.setImageResource(R.drawable.ic_check);
		}else{
			holder.img_status.setImageResource(R.drawable.ic_uncheck);
		}
	}
	
	class ViewHolder{
		ImageView img_photo;
		ImageView img_status;
	}
	
	
}
