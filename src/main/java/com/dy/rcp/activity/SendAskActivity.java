/*
 * Lets a user write and post one of four kinds of course content (note, question, discussion,
 * microblog post) with optional photos, sent to the server as a GET request. The intent extras
 * "operation" and "courseId" pick the visible input layout and the type value in the URL. On
 * publish, onClick checks the fields, then submits at once if the photo list is empty; otherwise
 * it waits for the photo view to finish uploading. The joined image URLs then reach
 * submitToServer, either from onClick or from the upload callback once isNeedToSend is set. A
 * successful reply is passed as a Message to the handler taken from the application, and the
 * screen closes.
 */
package com.dy.rcp.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.RCPApp;
import com.dy.rcp.bean.Discuss;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.PickPhotoWithUploadView;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One onClick handles every clickable view, dispatching on the view id.
 */
public class SendAskActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SendAskActivity";
	private Context context;
	private ImageView backImg;
	private TextView topText;
	private Bundle bundle;
	private View askLinear;
	private EditText askSendContent;
	private View discussLinear;
	private EditText discussSendTitle;
	private EditText discussSendContent;
	private ImageView add;
	private ImageView keyboard;
	private View additionalLinear;
	private TextView discussTag;
	private TextView publishText;
	/** 0 笔记 1 提问 2 讨论 3 微博*/
	private int operation;
	/**
	 * Static, so its value is shared by all instances and outlives the activity; it is read from
	 * the intent and sent as the "key" query parameter.
	 */
	public static int courseId;
	public static String courseName;
	/**
	 * msg, name and tag are filled in onClick and again in submitToServer; SendCallBack reads them
	 * on success to build the message bundle.
	 */
	private String msg="";
	private String name="";
	private String tag="";
	private RCPApp shareHandler;
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;
	/**
	 * These four values match the "operation" extra and are reused as Message.what for the
	 * handler.
	 */
	private static final int NOTE = 0; 
	private static final int ASK = 1;
	private static final int DISCUSS = 2; 
	private static final int WEIBO = 3; 
	private LoadingDialog loadingDialog;
	private static Logger L = LoggerFactory.getLogger(SendAskActivity.class);
	private int photoClickPos;
	//底部
	private LinearLayout lin_add_layout;
	// 从相册取照片
	private static final int SELECT_PHOTO = 2;
	// 拍照
	private static final int TAKE_PHOTO = 1;
	private static final int TAG_REQUEST_C = 100;
	// 拍照和从相册选择按钮布局
	private TextView tv_take_photo, tv_select_picture;
	//关闭按钮
	private ImageButton imgbutton_close;
	// 拍照路径,临时
	public static String take_photo_path;
	private PickPhotoWithUploadView pick_photo_view;
	/**
	 * Set to true only when publish is pressed; the upload callback submits only if it is set, so
	 * uploads that finish earlier do not post anything.
	 */
	private boolean isNeedToSend;// 判断当前是否进行上传发表操作

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so the window is built with it.
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 
		// A window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.send_ask_c_activity);
		// Installs the custom title layout after the content view; initTitleBar looks up views in
		// it, so it has to run after this.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.publishmsg_titlebar);
		// The shared HTTP helper is given the application context before any request is sent
		// through H.doGet.
		H.CTX = getApplicationContext();
		context = this;
		
		isNeedToSend = false;
		Dysso.createInstance(this);
		shareHandler = (RCPApp) getApplication();
		// May return null; SendCallBack checks for that before sending the result message.
		courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();
		initView();
		initProgressDialog();
		bindEvent();
		
	}

	/**
	 * 初始化发送等待窗口
	 */
	private void initProgressDialog() {
		// Created only once; the upload and response callbacks call isShowing and dismiss on it,
		// so it must exist before any of them run.
		if (loadingDialog == null) {
			loadingDialog=new LoadingDialog(this,"发送中，请稍等...");
		}
	}

	private void initView() {
		initDatas();
		initTitleBar();
		initBottomBar();
		askSendContent=(EditText)findViewById(R.id.send_ask_activity_ask_sendContent);  
		askLinear=findViewById(R.id.send_ask_activity_ask_linear);     
		discussSendTitle=(EditText)findViewById(R.id.send_ask_activity_discuss_sendTitle);   
		discussSendContent=(EditText)findViewById(R.id.send_ask_activity_discuss_sendContent);       
		discussLinear=findViewById(R.id.send_ask_activity_discuss_linear); 
		add=(ImageView)findViewById(R.id.send_ask_activity_add);  
		discussTag=(TextView)findViewById(R.id.send_ask_activity_discuss_tag); 
		
		keyboard=(ImageView)findViewById(R.id.send_ask_activity_keyboard); 
		additionalLinear=findViewById(R.id.send_ask_activity_additional_linear); 
		pick_photo_view=(PickPhotoWithUploadView) findViewById(R.id.pick_photo_view);
		// Runs when the photo view reports finished uploads; non-empty URLs are joined with "|",
		// e.g. ["a", "", "b"] becomes "a|b".
		pick_photo_view.setCallBack(new PickPhotoWithUploadView.UploadPhotosCallBack() {
			@Override
			public void onSuccess(List<String> urls) {
				boolean isFinish = pick_photo_view.handlePhotos();
				if(isFinish){
					String imgs = "";
					for(int i=0;i<urls.size();i++){
						if(urls.get(i).length()>0){
							if(imgs.length()>0){
								imgs += "|";
							}
							imgs += urls.get(i);
						}
					}
					if(isNeedToSend)
						submitToServer(imgs);
				}
				
			}
			@Override
			public void onFail() {
				// Hides the wait dialog shown by publish, if it is up, so the user can retry.
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				ToastUtil.toastShort("抱歉，上传图片失败了~ 请重试");
			}
		});
		swithStyle();
	}
	
	private void initDatas() {
		bundle=getIntent().getExtras();
		operation=bundle.getInt("operation");
		courseId=bundle.getInt("courseId");
		// Accepts only operation 0 to 3 and a positive courseId; finish() does not return early,
		// so the rest of onCreate still runs before the activity closes.
		if(operation<0||operation>3||courseId<=0){
			Tools.toastLong(SendAskActivity.this, "未找到课程资源");
			finish();
		}
	}
	
	private void initTitleBar() {
		topText=(TextView)findViewById(R.id.publish_titlebar_toptext);
		backImg=(ImageView)findViewById(R.id.publish_titlebar_backImg);
		backImg.setVisibility(View.VISIBLE);
		publishText=(TextView)findViewById(R.id.publish_titlebar_publish_text);
	}

	private void initBottomBar() {
		// Same view id as additionalLinear, so the add/keyboard toggles and the photo buttons show
		// and hide one shared panel.
		lin_add_layout = (LinearLayout) findViewById(R.id.send_ask_activity_additional_linear);
		tv_take_photo = (TextView) findViewById(R.id.send_ask_activity_take_photo);
		tv_select_picture = (TextView) findViewById(R.id.send_ask_activity_select_photo);
		imgbutton_close=(ImageButton) findViewById(R.id.imgbutton_close);
		tv_take_photo.setOnClickListener(this);
		tv_select_picture.setOnClickListener(this);
		imgbutton_close.setOnClickListener(this);
	}
	
	private void bindEvent() {
		backImg.setOnClickListener(this);
		publishText.setOnClickListener(this);
		add.setOnClickListener(this);
		keyboard.setOnClickListener(this);
		discussTag.setOnClickListener(this);
	}
	
	public void swithStyle() {
		// The layout shows askLinear (a single content field) by default, used by NOTE and WEIBO;
		// ASK and DISCUSS swap in discussLinear with title, content and tag.
		switch (operation) {
		case NOTE:
			// 0 发笔记
			topText.setText("发笔记");
			break;
		case ASK:
			// 1 发问答
			topText.setText("发问答");
			askLinear.setVisibility(View.GONE);
			discussLinear.setVisibility(View.VISIBLE);
			break;
		case DISCUSS:
			// 2 发讨论
			askLinear.setVisibility(View.GONE);
			discussLinear.setVisibility(View.VISIBLE);
			topText.setText("发讨论");
			break;
		case WEIBO:
			// 3 发微博
			topText.setText("发微博");
			break;
		}
	}
	
	public void showOrHideBottomAdd(int visibility,int position){
		// Hides the soft keyboard on whichever field is in use before the bottom panel changes
		// visibility.
		if(askLinear.getVisibility()==View.VISIBLE){
			Tools.showOrHideSoftInput(false, askSendContent);
		}else{//讨论问答页面
			if(discussSendTitle.isFocused()){
				Tools.showOrHideSoftInput(false, discussSendTitle);
			}else{
				Tools.showOrHideSoftInput(false, discussSendContent);
			}
		}
		photoClickPos = position;
		lin_add_layout.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if(vid==R.id.publish_titlebar_backImg){
			finish();
		}else if(vid==R.id.publish_titlebar_publish_text){
			
			// NOTE and WEIBO have no title field, so they use a fixed name; ASK and DISCUSS need a
			// non-empty title and content, checked in that order.
			switch (operation) {
			case NOTE:
				name="标题";
				msg=askSendContent.getText().toString().trim();
				if(msg.length()<1){
					ToastUtil.toastShort("评论内容不能为空");
					return;
				}
				break;
			case ASK:
				name=discussSendTitle.getText().toString().trim();
				msg=discussSendContent.getText().toString().trim();
				tag=discussTag.getText().toString().trim();
				if(name.length()<1){
					ToastUtil.toastShort("标题内容不能为空");
					return;
				}
				if(msg.length()<1){
					ToastUtil.toastShort("评论内容不能为空");
					return;
				}
				break;
			case DISCUSS:
				name=discussSendTitle.getText().toString().trim();
				msg=discussSendContent.getText().toString().trim();
				tag=discussTag.getText().toString().trim();
				if(name.length()<1){
					ToastUtil.toastShort("标题内容不能为空");
					return;
				}
				if(msg.length()<1){
					ToastUtil.toastShort("评论内容不能为空");
					return;
				}
				break;
			case WEIBO:
				name="标题";
				msg=askSendContent.getText().toString().trim();
				if(msg.length()<1){
					ToastUtil.toastShort("评论内容不能为空");
					return;
				}
				break;
			}
			//没有图片
			if(pick_photo_view.getPhotos()!=null&&pick_photo_view.getPhotos().size()==0){
				isNeedToSend = true;
				submitToServer("");
			}else{//有图片
				/**
				 * 有图片，handlePhotos
				 */
				isNeedToSend = true;
				// If all uploads are already done, the queued URLs are joined here; otherwise the
				// dialog is shown and the upload callback submits later, because isNeedToSend is
				// now true.
				boolean isFinish = pick_photo_view.handlePhotos();
				if(isFinish){
					String imgs = "";
					if(pick_photo_view.getUploadQueueUrls()!=null){
						for(int i=0;i<pick_photo_view.getUploadQueueUrls().size();i++){
							if(pick_photo_view.getUploadQueueUrls().get(i).length()>0){
								if(imgs.length()>0){
									imgs += "|";
								}
								imgs += pick_photo_view.getUploadQueueUrls().get(i);
							}	
						}
					}
					submitToServer(imgs);
				}else{
					if(!loadingDialog.isShowing()){
						loadingDialog.show();//有图片且尚未上传完成时显示加载圈
					}
				}
			}
		}else if(vid==R.id.send_ask_activity_add){
			// The add and keyboard icons swap places while the extra panel is shown or hidden.
			add.setVisibility(View.GONE);
			keyboard.setVisibility(View.VISIBLE);
			additionalLinear.setVisibility(View.VISIBLE);
		}else if(vid==R.id.send_ask_activity_keyboard){
			additionalLinear.setVisibility(View.GONE);
			keyboard.setVisibility(View.GONE);
			add.setVisibility(View.VISIBLE);
		}else if (vid == R.id.send_ask_activity_discuss_tag) {
			// Opens the tag editor with the current tag; the edited tag comes back through
			// onActivityResult.
			Bundle bundle =new Bundle();
			bundle.putString("tag", discussTag.getText().toString().trim());
			Intent tagIntent = new Intent() ;
			tagIntent.setClass(context, EditTagActivity.class);
			tagIntent.putExtras(bundle);
			startActivityForResult(tagIntent, TAG_REQUEST_C);
		} else if (vid == R.id.send_ask_activity_take_photo) {
			getPhoto(TAKE_PHOTO);
		} else if (vid == R.id.send_ask_activity_select_photo) {
			getPhoto(SELECT_PHOTO);
		} else if (vid == R.id.imgbutton_close) {
			//隐藏
			lin_add_layout.setVisibility(View.GONE);
		}
		
	}
	

	/**
	 * 发送内容及图片地址到服务器
	 */
	private void submitToServer(String s) {
		// The "|"-joined image URLs are wrapped in Discuss.Attrs, turned into JSON with Gson and
		// URL-encoded to form the attrs parameter.
		Discuss.Attrs attrs = new Discuss.Attrs();
		attrs.setImg(s);
		Gson gson = new Gson();
		String imgs = enc(gson.toJson(attrs));
		L.error("imgs:"+s);
		// The fields are read and checked again, since this can run later from the upload
		// callback; here content is checked before title.
		switch (operation) {
		case NOTE:
			name="标题";
			msg=askSendContent.getText().toString().trim();
			if(msg.length()<1){
				ToastUtil.toastShort("评论内容不能为空");
				break;
			}
			if(!("".equals(name)||"".equals(msg))){
				loadingDialog.show();
				// name and msg are URL-encoded, courseId goes in "key" and the already-encoded
				// attrs goes last.
				String url = Config.getAddCDynamicASKURL()+"type=NOTE" + "&name="+enc(name)+"&msg="+enc(msg)+"&key="+courseId+"&m=C"+"&token="+Dysso.getToken()+"&attrs="+imgs;
				// The callback gets the operation so it can tag the result message and decide
				// whether to include the tag.
				H.doGet(url, new SendCallBack(NOTE));
			}
			break;
		case ASK:
			name = discussSendTitle.getText().toString().trim();
			msg = discussSendContent.getText().toString().trim();
			tag = discussTag.getText().toString().trim();
			if(msg.length()<1){
				ToastUtil.toastShort("评论内容不能为空");
				break;
			}
			if(name.length()<1){
				ToastUtil.toastShort("标题内容不能为空");
				break;
			}
			if(!("".equals(name)||"".equals(msg))){
				loadingDialog.show();
				String url = Config.getAddCDynamicASKURL()+"type=QUESTION" + "&name="+enc(name)+"&msg="+enc(msg)+"&key="+courseId+"&tag="+enc(tag)+"&m=C"+"&token="+Dysso.getToken()+"&attrs="+imgs;
				H.doGet(url, new SendCallBack(ASK));
			}
			break;
		case DISCUSS:
			name=discussSendTitle.getText().toString().trim();
			msg=discussSendContent.getText().toString().trim();
			tag=discussTag.getText().toString().trim();
			if(msg.length()<1){
				ToastUtil.toastShort("评论内容不能为空");
				break;
			}
			if(name.length()<1){
				ToastUtil.toastShort("标题内容不能为空");
				break;
			}
			if(!("".equals(name)||"".equals(msg))){
				loadingDialog.show();
				String url = Config.getAddCDynamicASKURL()+"type=DISCUSS" + "&name="+enc(name)+"&msg="+enc(msg)+"&key="+courseId+"&tag="+enc(tag)+"&m=C"+"&token="+Dysso.getToken()+"&attrs="+imgs;
				H.doGet(url, new SendCallBack(DISCUSS));
			}
			break;
		case WEIBO:
			name="标题";
			msg=askSendContent.getText().toString().trim();
			if(msg.length()<1){
				ToastUtil.toastShort("评论内容不能为空");
				break;
			}
			if(!("".equals(name)||"".equals(msg))){
				loadingDialog.show();
				String url = Config.getAddCDynamicASKURL()+"type=WEIBO" + "&name="+enc(name)+"&msg="+enc(msg)+"&key="+courseId+"&m=C"+"&token="+Dysso.getToken()+"&attrs="+imgs;
				H.doGet(url, new SendCallBack(WEIBO));
			}
			break;
		}
	}
	
	/**
	 * Encodes in UTF-8 form style, e.g. "a b|c" becomes "a+b%7Cc"; UTF-8 is always supported in
	 * Java, so the fallback of returning the input unchanged is not reached in practice.
	 */
	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private void getPhoto(int type) {
		// The panel is hidden before leaving for the camera or the gallery.
		lin_add_layout.setVisibility(View.GONE);
		if (type == TAKE_PHOTO) {
			try {
				// The photo goes into the app's external cache directory, named by the current
				// time in milliseconds, e.g. "1700000000000.png".
				String CACHE_PATH = context.getExternalCacheDir().getAbsolutePath() + "/";
				String takePhotoFileName = String.valueOf(new Date().getTime()) + ".png";
				// 创建photo
				SendAskActivity.take_photo_path = CACHE_PATH + takePhotoFileName;
				File file = new File(SendAskActivity.take_photo_path);
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// 获取文件路径
				Uri u = Uri.fromFile(file);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, TAKE_PHOTO);
			} catch (ActivityNotFoundException e) {
				ToastUtil.toastLong("不能开启摄像头，请开放权限后再使用");
			}
		} else if (type == SELECT_PHOTO) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, SELECT_PHOTO);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to the photo view, whatever its request code, including the tag
		// editor's result.
		pick_photo_view.handleResult(requestCode, resultCode, data);
		// 20: 编辑标签页返回
		if(20 == resultCode) {
			String tag = data.getExtras().getString("tag");
			discussTag.setText(tag);
		}
	}
	
	public class SendCallBack extends HCallback.HCacheCallback{
	    
	    /**
	     * Holds the operation of the request, used as Message.what and to decide whether to add
	     * the tag.
	     */
	    public int key;
	    /**
	     * @param key NOTE/ASK/DISCUSS/WEIBO
	     */
	    public SendCallBack(int key) {
	    	L.warn("start send to server!");
	        this.key = key;
	    }

	    @Override
	    public void onSuccess(CBase c, HResp res, final String data) {
	    	// Dismissed first so the dialog closes whatever the reply says.
	    	loadingDialog.dismiss();
	    	L.warn("send result:"+data);
	        try {
	            JSONObject json = new JSONObject(data.toString());
	            int code = (Integer) json.get("code");
	            // A code of 0 means success; any other code shows a failure toast and leaves the
	            // screen open so the user can retry.
	            if(code==0){
	                ToastUtil.toastShort("发送成功");
	                Bundle bundle =new Bundle();
	                bundle.putString("msg",msg);
	                bundle.putString("name",name);
	                // Only questions and discussions carry a tag field.
	                if(key==DISCUSS||key==ASK)
	                    bundle.putString("tag",tag);
	                // With no handler registered the result is not forwarded, but the screen still
	                // closes.
	                if(courseDiscussOneHandler!=null){
	                    Message message =new Message();
	                    message.what=key;
	                    message.setData(bundle);
	                    courseDiscussOneHandler.sendMessage(message);
	                }
	                finish();
	            }else{
	                ToastUtil.toastShort("发送失败");
	                L.info("SendAskActivity 发送失败：code="+code);
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	            L.warn("SendAskActivity 解析发送返回的数据失败");
	            L.error(e.getMessage());
	        }
	    }

	    @Override
	    public void onError(CBase c, String cache, Throwable ex) throws Exception {
	        // Network failure: the user is told and the wait dialog closes so publishing can be
	        // tried again.
	        ToastUtil.toastShort("当前网络不可用，请检查");
	        loadingDialog.dismiss();
	    }
	}
}
