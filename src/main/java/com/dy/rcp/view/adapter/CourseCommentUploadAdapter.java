/*
 * Shows a fixed grid of five square cells for comment image uploads, each cell one screen-width
 * seventh wide. getView fills the first cells from the shared CourseImagePathModel list, showing
 * upload progress, a failure label or a finished image with its delete button, and fills the
 * remaining cells with an add-image placeholder. Bitmaps are decoded with a power-of-two sample
 * size so that each decoded file is only a little larger than its cell. A per-model first-attached
 * flag, plus the path held by each recycled holder, limit how often a file is decoded again.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.bean.CourseImagePathModel;
import com.dy.rcpsdk.R;

import java.util.List;

import org.cny.awf.view.ImageView;

public class CourseCommentUploadAdapter extends BaseAdapter{

	private Context context;
	private List<CourseImagePathModel> imagePaths;
	/**
	 * Side length in pixels of each square cell, and the target size when decoding bitmaps; for
	 * example, a 1080-pixel-wide display gives 154.
	 */
	private int width;
	
	public CourseCommentUploadAdapter(Context context, List<CourseImagePathModel> imagePaths){
		this.context = context;
		this.imagePaths = imagePaths;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        width = display.getWidth()/7;
	}
	
	@Override
	public int getCount() {
		// The count is always five, whatever the list size; positions at or beyond
		// imagePaths.size() become placeholders.
		return 5;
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
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_course_comment_upload_image, null);
			// The cell is forced square at width by width before the holder is built.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width);
			convertView.setLayoutParams(params);
			viewHolder.image = (ImageView)convertView.findViewById(R.id.comment_up_img);
			viewHolder.delBtn = (android.widget.ImageView)convertView.findViewById(R.id.comment_up_img_del);
			viewHolder.tv = (TextView)convertView.findViewById(R.id.comment_up_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		if(imagePaths.size() > position){
			if(imagePaths.get(position).isUploading()){
				viewHolder.tv.setVisibility(View.VISIBLE);
				// Truncates the rate to a whole percent and caps it at 99, so an in-progress
				// upload never reads 100%; a rate of 0.999 gives 99, and so does a rate of 1.0.
				int per = (int)(imagePaths.get(position).getRate()*100.0F);
				if(per >= 100){
					per = 99;
				}
				viewHolder.tv.setText(per+"%");
				// Decodes only on first attach, or always for position 0, then clears the flag so
				// that later progress refreshes do not decode the file again.
				if(imagePaths.get(position).isFirstAttached() || position == 0){
					viewHolder.image.setImageBitmap(getBitmapByPath(imagePaths.get(position).getPath()));
					viewHolder.path = imagePaths.get(position).getPath();
					imagePaths.get(position).setIsFirstAttached(false);
				}
				viewHolder.delBtn.setVisibility(View.GONE);
			}else if(imagePaths.get(position).isFailed()){
				viewHolder.tv.setVisibility(View.VISIBLE);
				viewHolder.tv.setText("失败");
				if(imagePaths.get(position).isFirstAttached()){
					viewHolder.image.setImageBitmap(getBitmapByPath(imagePaths.get(position).getPath()));
					viewHolder.path = imagePaths.get(position).getPath();
					imagePaths.get(position).setIsFirstAttached(false);
				}
				viewHolder.delBtn.setVisibility(View.GONE);
			}else if(!imagePaths.get(position).getImageUrl().equals("")){
				viewHolder.tv.setVisibility(View.GONE);
				// A recycled holder may still show another file, so a path mismatch or a null path
				// also forces a decode.
				if(imagePaths.get(position).isFirstAttached() || viewHolder.path == null
						|| !viewHolder.path.equals(imagePaths.get(position).getPath())){
					viewHolder.image.setImageBitmap(getBitmapByPath(imagePaths.get(position).getPath()));
					viewHolder.path = imagePaths.get(position).getPath();
					imagePaths.get(position).setIsFirstAttached(false);
				}
				viewHolder.delBtn.setVisibility(View.VISIBLE);
			}
		}else{
			viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.comment_upload_image));
			// Clearing the path makes any later reuse of this holder for a real image decode it
			// again.
			viewHolder.path = null;
			viewHolder.delBtn.setVisibility(View.GONE);
			viewHolder.tv.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Reads the bounds first, then decodes once; a sample size of 1 decodes at full size with
	 * default options.
	 */
	private Bitmap getBitmapByPath(String path){
		BitmapFactory.Options options = new BitmapFactory.Options(); 
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, width, width);
		Bitmap image = null;
		if(options.inSampleSize == 1)
			image = BitmapFactory.decodeFile(path);
		else{
			options.inJustDecodeBounds = false;  
			image = BitmapFactory.decodeFile(path, options);
		}
		return image;
	}
	
	/**
	 * Returns the largest power of two that keeps both halved dimensions above the target; for a
	 * 4000x3000 image and a 154 target, the loop reaches 16, giving a 250x187 decode.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    if (height > reqHeight || width > reqWidth) {
	
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;
	
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }
	
	    return inSampleSize;
	}

	class ViewHolder{
		ImageView image;
		android.widget.ImageView delBtn;
		TextView tv;
		/**
		 * File path of the bitmap this holder currently shows, or null for a placeholder.
		 */
		String path;
	}
}
