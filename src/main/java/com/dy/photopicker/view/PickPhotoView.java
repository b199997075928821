/*
 * Holds the photos chosen for a post and shows them as 64dp thumbnails ahead of an add button. The
 * button starts a gallery pick through the host activity, which must pass the result to
 * handleResult; that merges new photos by path and redraws. Tapping a thumbnail calls deletePhoto,
 * which also redraws, so every change ends in updatePhotos.
 */
package com.dy.photopicker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dy.photopicker.model.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos picked for a post, in a row: "添加" opens the gallery, a tap on a photo takes it out. The host
 * activity hands its results to {@link #handleResult}: a gallery pick (data Uri) or a photo picker's list
 * (extra pickPhotoData).
 */
public class PickPhotoView extends LinearLayout {
    public static final int REQUEST_PICK = 0x5050;
    private final List<Photo> photos = new ArrayList<Photo>();
    private final LinearLayout row;

    public PickPhotoView(Context context) {
        this(context, null);
    }

    public PickPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The thumbnails go into their own row, added before the button, so updatePhotos can clear
        // and refill them without touching the button.
        row = new LinearLayout(context);
        addView(row);
        Button add = new Button(context);
        add.setText("添加");
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context must be an Activity, since the pick result comes back to that
                // activity's onActivityResult.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                ((Activity) getContext()).startActivityForResult(intent, REQUEST_PICK);
            }
        });
        addView(add);
    }

    /**
     * Returns the live list, not a copy; changes made through it show only after updatePhotos.
     */
    public List<Photo> getPhotos() {
        return photos;
    }

    /** Shows the photos again; subclasses act on each change. */
    public void updatePhotos() {
        row.removeAllViews();
        // 64dp in pixels: on a density-3 screen, 64 * 3 = 192 px per thumbnail side.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        for (final Photo p : photos) {
            ImageView image = new ImageView(getContext());
            image.setLayoutParams(new LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Decodes at a quarter of each side to save memory: a 4000x3000 photo becomes a
            // 1000x750 bitmap, then centre-cropped into the square.
            o.inSampleSize = 4;
            image.setImageBitmap(BitmapFactory.decodeFile(p.getDataPath(), o));
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePhoto(p);
                }
            });
            row.addView(image);
        }
    }

    protected void deletePhoto(Photo photo) {
        photos.remove(photo);
        updatePhotos();
    }

    /** Takes the photos of an activity result, if it holds any. */
    @SuppressWarnings("unchecked")
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // A photo picker's list takes precedence; the gallery's data Uri is used only when that
        // extra is absent.
        List<Photo> picked = (List<Photo>) data.getSerializableExtra("pickPhotoData");
        if (picked != null) {
            for (Photo p : picked) {
                if (!photos.contains(p)) {
                    photos.add(p);
                }
            }
        } else if (data.getData() != null) {
            String path = path(data.getData());
            if (path != null && !photos.contains(new Photo(path))) {
                photos.add(new Photo(path));
            }
        }
        updatePhotos();
    }

    private String path(Uri uri) {
        // A file Uri already holds the path; any other Uri is looked up in the content resolver's
        // DATA column, giving null when no row comes back.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor c = getContext().getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA},
                null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
