/*
 * Lets the user rate a course as good, middle or bad, write a comment and attach photos, then
 * posts it all to the comment service. onCreate reads the course id, topic id, title and images
 * from the launching intent. onClick checks the text and either submits at once or first has
 * PickPhotoWithUploadView handle the photos; the view's success callback submits once every photo
 * is done. submitToServer sends the form through H.doPost to submitComment, which reports the
 * result and, on a zero code, returns RESULT_OK with haveComment and closes. asyncDealList gains
 * one entry per submit, and the callbacks drop entries from its head.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ImageTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.PickPhotoWithUploadView;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CourseCommentActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private TextView tv_titlebar_title;
    private ImageView img_back;
    private org.cny.awf.view.ImageView img_title;
    private TextView tv_title;
    private RadioGroup commentGroup;
    private EditText edt_content;
    private TextView tv_commit;

    private PickPhotoWithUploadView pick_photo_view;
    private LoadingDialog loadingDialog;

    /**
     * Rating sent as SCORE, one of 3, 2 or 1; it starts at 3, the same value the good option sets.
     */
    private int score = 3;
    private int commentTopicId;
    private int courseId;
    /**
     * Set only when the user taps submit, so the upload callback posts the comment only after a
     * submit request.
     */
    private boolean isNeedToSend;
    private Logger logger = LoggerFactory.getLogger(getClass());

    protected void onCreate(Bundle savedInstanceState) {

        // The custom title feature is requested before setContentView, as Android requires, and
        // its layout is installed with setFeatureInt after that.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setTheme(R.style.RcpTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_comment);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);
        isNeedToSend = false;
        initView();

        Intent intent = getIntent();
        String[] pics = intent.getStringArrayExtra("img");
        commentTopicId = intent.getIntExtra("commentTopicId", -1);
        courseId = intent.getIntExtra("courseId", -1);

        // A missing course id or topic id shows a toast and closes the screen.
        if (commentTopicId == -1 || courseId == -1) {
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
            finish();
        }

        if (pics != null && pics.length >= 1) {
            // Only the first image is shown, passed through ImageTools.MyCourseImageSize.
            img_title.setUrl(ImageTools.MyCourseImageSize(pics[0]));
        }

        if (intent.getStringExtra("title") != null) {
            tv_title.setText(intent.getStringExtra("title"));
        } else {
            tv_title.setText("");
        }

        // List of requests in flight, shared by submitToServer and the submitComment callbacks.
        asyncDealList = new ArrayList<Boolean>();
    }

    private void initView() {
        tv_titlebar_title =(TextView)findViewById(R.id.tittleBarText);
        tv_titlebar_title.setText("课程评价");
        img_back = (ImageView)findViewById(R.id.backImg);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        img_title  = (org.cny.awf.view.ImageView)findViewById(R.id.comment_intput_title_img);
        tv_title = (TextView)findViewById(R.id.comment_intput_title);
        commentGroup = (RadioGroup)findViewById(R.id.comment_select_group);
        commentGroup.setOnCheckedChangeListener(this);
        edt_content = (EditText)findViewById(R.id.comment_content);
        tv_commit = (TextView)findViewById(R.id.sub_comment);
        tv_commit.setOnClickListener(this);
        pick_photo_view =(PickPhotoWithUploadView)findViewById( R.id.pick_photo_view);
        pick_photo_view.setCallBack(new PickPhotoWithUploadView.UploadPhotosCallBack(){

            @Override
            public void onSuccess(List<String> urls) {
                // handlePhotos reports whether every picked photo is done; the comment is sent
                // only then, and only if the user has already tapped submit.
                boolean isFinish = pick_photo_view.handlePhotos();
                if(isFinish){
                    String imgs ="";
                    // Joins the URLs with "|" and skips empty ones, e.g. ["a","b"] gives "a|b" and
                    // ["a","","c"] gives "a|c"; an empty last entry adds nothing, as
                    // ["a",""] gives "a".
                    for(int i=0;i<urls.size();i++){
                        if(urls.get(i).length()>0){
                            if(imgs.length()>0){
                                imgs+="|";
                            }
                            imgs+=urls.get(i);
                        }
                    }
                    if(isNeedToSend){
                        submitToServer(imgs, edt_content.getText().toString().trim());
                    }
                }
            }

            @Override
            public void onFail() {
                // An upload failure closes the dialog if it is showing and asks the user to retry.
                if(loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                ToastUtil.toastShort("抱歉，上传图片失败了~ 请重试");
            }
            
        });
    }

   

    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.backImg) {
            finish();
        }else if(vid == R.id.sub_comment){
            String msg = edt_content.getText().toString().trim();
            
            // The text is trimmed first, so input made only of whitespace counts as empty.
            if(msg.length()<1){
                ToastUtil.toastShort("评论内容不能为空");
            }else{
               // With no photos picked, the comment goes out at once with an empty image list; a
               // null photo list takes the upload branch.
               if( pick_photo_view.getPhotos() !=null 
                       && pick_photo_view.getPhotos().size() == 0){
                   isNeedToSend = true;
                   submitToServer("", msg);
               }else{
                   loadingDialog = new LoadingDialog(this, "正在提交评价..", true);
                   isNeedToSend = true;
                   // If the photos are already handled, the upload-queue URLs are joined here;
                   // otherwise the upload callback in initView submits when it finishes.
                   boolean isFinish = pick_photo_view.handlePhotos();
                   if(isFinish){
                       String imgs ="";
                       if(pick_photo_view.getUploadQueueUrls() != null ){
                           for(int i=0;i<pick_photo_view.getUploadQueueUrls().size();i++){
                               if(pick_photo_view.getUploadQueueUrls().get(i).length()>0){
                                   // A separator follows each non-empty entry that is not at the
                                   // last index, e.g. ["a","b"] gives "a|b".
                                   if(i ==pick_photo_view.getUploadQueueUrls().size()-1){
                                       imgs+=pick_photo_view.getUploadQueueUrls().get(i); 
                                   }else{
                                       imgs+=pick_photo_view.getUploadQueueUrls().get(i)+"|";
                                   }
                               }
                           }
                       }
                       submitToServer(imgs, msg);
                   }
               }
            }
        }
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's checked id rather than the checkedId argument; an id matching none of
        // the three options leaves score unchanged.
        int id = group.getCheckedRadioButtonId();
        if (id == R.id.course_comment_listview_sel_good) {
            score = 3;
        } else if (id == R.id.course_comment_listview_sel_middle) {
            score = 2;
        } else if (id == R.id.course_comment_listview_sel_bad) {
            score = 1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked photos come back through this result, so the photo view must receive it to know
        // what to upload.
        pick_photo_view.handleResult(requestCode, resultCode, data);
    };

  
    public void onBackPressed() {
        super.onBackPressed();
    };
    
    public List<Boolean> asyncDealList;
    
    private void submitToServer(String imgs, String msg) {

        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        // The form carries the ids from the intent and the trimmed comment text.
        pairs.add(new BasicNameValuePair("courseId", String.valueOf(courseId)));
        pairs.add(new BasicNameValuePair("topicId", String.valueOf(commentTopicId)));
        pairs.add(new BasicNameValuePair("msg", msg));
        // attrs is JSON text built by concatenation, e.g. score 2 and imgs "a|b" give
        // {"SCORE":"2","IMG":"a|b"}.
        String attrs = "{\"SCORE\":\""+score+"\",\"IMG\":\""+imgs+"\"}";
        pairs.add(new BasicNameValuePair("attrs", attrs));

        // Reuses the dialog onClick opened while it is showing, so a single dialog covers both the
        // upload and the post.
        if (loadingDialog==null ||  !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog(this, "正在提交评价..", true);
        }
      
        // One entry per request in flight; the callbacks remove from the head, and their size
        // checks keep remove(0) from throwing on an empty list.
        asyncDealList.add(true);

        H.doPost(Config.submitCommentSrv(), pairs, submitComment);
    }

    public HCallback.HCacheCallback submitComment = new HCallback.HCacheCallback() {

        @Override
        public void onError(CBase request, String cache, Throwable err) throws Exception {
            // A network failure keeps the screen open with a toast, so the user can tap submit
            // again.
            ToastUtil.toastShort( "当前网络不可用，请检查");
            loadingDialog.dismiss();
            if(asyncDealList.size()>0){
                asyncDealList.remove(0);
            }
        }

        @Override
        public void onSuccess(CBase request, HResp res, String data) throws Exception {
            try {
                logger.debug("comment url : {}", res.toString());
                JSONObject obj = new JSONObject(data);

                // A non-zero code shows the server message, closes the dialog and returns early,
                // so the activity stays open.
                if (obj.getInt("code") != 0) {
                    ToastUtil.toastShort(obj.getString("msg"));
                    loadingDialog.dismiss();
                    if(asyncDealList.size()>0){
                        asyncDealList.remove(0);
                    }
                    return;
                }
                ToastUtil.toastShort("评价成功");
            } catch (Exception e) {
                // Any exception while parsing or reading code and msg closes the dialog and
                // returns without a message.
                loadingDialog.dismiss();
                if(asyncDealList.size()>0){
                    asyncDealList.remove(0);
                }
                return;
            }
            // Parse errors return above, so only a zero code reaches here.
            loadingDialog.dismiss();

            // The caller learns of the new comment through the haveComment extra sent with
            // RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra("haveComment", true);
            setResult(RESULT_OK, intent);
            finish();
            if(asyncDealList.size()>0){
                asyncDealList.remove(0);
            }
        }

        @Override
        public void onError(CBase request, Throwable err) throws Exception {
            // This overload, which has no cache string, also drops one pending entry after the
            // default handling.
            super.onError(request, err);
            if(asyncDealList.size()>0){
                asyncDealList.remove(0);
            }
        }
        @Override
        public void onProcEnd(CBase request, HResp res, OutputStream stream) throws Exception {
            // Also drops one pending entry when processing of the request ends.
            super.onProcEnd(request, res, stream);
            if(asyncDealList.size()>0){
                asyncDealList.remove(0);
            }
        };

    };

}
