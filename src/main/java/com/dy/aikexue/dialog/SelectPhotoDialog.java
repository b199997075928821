/*
 * Builds a bottom-anchored dialog with two choices and a cancel button, whose labels and actions
 * depend on the type given to the constructor. For the photo and feedback types, the first choice
 * opens a camera capture that writes into a temp file shared through a FileProvider. The second
 * choice opens the gallery picker. Both launch through startActivityForResult on the given
 * activity, so that activity's onActivityResult receives the image. For the sex type, both choices
 * only close the dialog. The constructor builds everything, so show and dismiss can be called
 * right after it.
 */
package com.dy.aikexue.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;

import java.io.File;
import java.util.List;

public class SelectPhotoDialog {
    private Dialog dialog;
    TextView tv_one, tv_two;
    Button btn_cancel;
    RelativeLayout rl_one, rl_two;
    /**
     * Accepted values of dialogType; any other value leaves the layout's own labels and makes both
     * choices just close the dialog.
     */
    static final int DIALOG_TYPE_PHOTO = 1;
    static final int DIALOG_TYPE_SEX = 2;
    static final int DIALOG_TYPE_FEEDBACK = 3;
    private Display display;
    private static final String TAG = "DialogPersonalSelect";
    /**
     * Request codes passed to startActivityForResult; the activity's onActivityResult tells a
     * camera result (1) from a gallery result (2) by these.
     */
    private static final int TAKE_PHOTO_REQUEST_ONE = 1;//拍照
    private static final int TAKE_PHOTO_REQUEST_TWO = 2;//相册
    private static final int TAKE_PHOTO_REQUEST_THREE = 3;
    private static final int GET_PERMISSION_REQUEST_CODE = 1;

    protected Context context;
    /**
     * activity is only the target for starting activities and getting their results; context
     * serves the window service, inflation, toasts and the FileProvider.
     */
    protected Activity activity;
    private int dialogType;

    public SelectPhotoDialog(Context context, Activity activity, int dialogType) {
        super();
        this.context = context;
        this.activity = activity;
        this.dialogType = dialogType;
        initView();
    }

    private void initView() {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        dialog = new Dialog(context, R.style.Translucent_NoTitle);
        dialog.setContentView(R.layout.dialog_select_photo);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // With BOTTOM gravity, lp.y lifts the window 20 px off the bottom edge, and the width is
        // 90% of the screen, e.g. a 1080 px wide screen gives 1080 * 9 / 10 = 972 px.
        int width = windowManager.getDefaultDisplay().getWidth();
        lp.y = 20;
        lp.width = width * 9 / 10; // 宽度
        dialogWindow.setAttributes(lp);


        // Views are looked up in this freshly inflated tree, which becomes the dialog content at
        // the end of initView, taking the place of the layout set earlier.
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_select_photo, null);
        tv_one = (TextView) view.findViewById(R.id.tv_personal_select_one);
        tv_two = (TextView) view.findViewById(R.id.tv_personal_select_two);
        btn_cancel = (Button) view.findViewById(R.id.btn_personal_select_cancel);
        rl_one = (RelativeLayout) view.findViewById(R.id.rl_personal_select_one);
        rl_two = (RelativeLayout) view.findViewById(R.id.rl_personal_select_two);

        if (dialogType == DIALOG_TYPE_PHOTO) {
            tv_one.setText("拍照当头像");
            tv_two.setText("从相册选取头像");
        } else if (dialogType == DIALOG_TYPE_SEX) {
            tv_one.setText("男");
            tv_two.setText("女");
        } else if (dialogType == DIALOG_TYPE_FEEDBACK) {
            tv_one.setText("拍照");
            tv_two.setText("从相册选取图片");
        }
        // One listener class serves all three views and tells them apart by view id.
        rl_one.setOnClickListener(new selectDialogOnClickListener());
        rl_two.setOnClickListener(new selectDialogOnClickListener());
        btn_cancel.setOnClickListener(new selectDialogOnClickListener());
        dialog.setContentView(view);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    class selectDialogOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.rl_personal_select_one:
                    BaseApp.mlog(TAG, "click the first");
                    if (dialogType == DIALOG_TYPE_PHOTO || dialogType == DIALOG_TYPE_FEEDBACK) {
                        BaseApp.mlog(TAG, "click the first");
                        intent = new Intent("android.media.action.IMAGE_CAPTURE");

                        // Without a temp directory the camera is not launched; the user gets a
                        // short toast and the dialog closes.
                        if (BaseApp.temPhotoDir == null) {
                            Toast.makeText(context, "内存空间不足", Toast.LENGTH_SHORT).show();
                            dismiss();
                            break;
                        }
                        // The name is appended with no separator, so temPhotoDir must end with one
                        // for the file to land inside that directory.
                        File file = new File(BaseApp.temPhotoDir + "tempImg.png");
                        if (file == null) {
                            Toast.makeText(context, "内存空间不足", Toast.LENGTH_SHORT).show();
                            dismiss();
                            break;
                        }

                        // Share the output file with every camera app through the FileProvider
                        Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                        // Each camera app that can handle the intent gets both grants before
                        // launch; without the write grant the chosen app could not save into
                        // photoURI.
                        List<ResolveInfo> resInfoList = context.getPackageManager()
                                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // With EXTRA_OUTPUT the camera writes the full image to photoURI, so the
                        // caller reads it from tempImg.png under temPhotoDir when request code 1
                        // returns.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        activity.startActivityForResult(intent, TAKE_PHOTO_REQUEST_ONE);

                        dismiss();
                    } else {
                        dismiss();
                    }
                    break;
                case R.id.rl_personal_select_two:
                    if (dialogType == DIALOG_TYPE_PHOTO || dialogType == DIALOG_TYPE_FEEDBACK) {
                        // ACTION_PICK on external images; the picked image comes back in the
                        // result intent for request code 2.
                        intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        activity.startActivityForResult(intent, TAKE_PHOTO_REQUEST_TWO);
                        dismiss();
                    } else {
                        dismiss();
                    }
                    break;
                case R.id.btn_personal_select_cancel:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }

}
