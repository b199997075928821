/*
 * Collects a feedback text, optional phone, QQ and WeChat contacts and up to six images, then
 * submits them to the server. Picked or captured images arrive through onActivityResult as Bitmaps
 * in imageItemlist, which backs the grid's SimpleAdapter; a placeholder map stays last until the
 * list is full. Releasing the confirm button runs judgeContext and then doPostFeedback.
 * doPostFeedback works on a background thread: it uploads each image, waits on a CountDownLatch
 * until every upload callback has fired, then posts one JSON body holding the contacts, text and
 * returned image paths. A global-layout listener scrolls the root view so the button stays above
 * the soft keyboard.
 */
package com.dy.aikexue.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.beans.FeedBackBean;
import com.dy.aikexue.beans.FileBean;
import com.dy.aikexue.dialog.SelectPhotoDialog;
import com.dy.aikexue.dialog.SimpleDialog;
import com.dy.aikexue.model.UserModel;
import com.dy.aikexue.view.StrokeTextView;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackActivity extends LeakBaseActivity
{
	/**
	 * Used as a permission request code rather than an activity request code; a grant opens the
	 * photo dialog with TAKE_PHOTO_REQUEST_THREE.
	 */
	private static final int CAMERA_REQUEST_CODE = 0;
	/**
	 * Size cap of imageItemlist including the placeholder: five images plus the placeholder, or
	 * six images once the placeholder has been dropped.
	 */
	private static final int MAX_IMAGE_NUM = 6;
	private static final String TAG = "FeedbackActivity";
	private static final int TAKE_PHOTO_REQUEST_ONE = 1;
	private static final int TAKE_PHOTO_REQUEST_THREE = 3;
	private static final int TAKE_PHOTO_REQUEST_TWO = 2;
	private static final String defaultFileURL = "http://files.dev.example/usr/api/uload";
	private static final String defaultPrefixURL = "http://feedback.dev.example/pub/api/addSuggestion";
	private FeedbackActivity activity;
	private SimpleAdapter adapter;
	private RelativeLayout back;
	private EditText content;
	private Map<String, Bitmap> defaultImageMap;
	private GridView gridView;
	private InputMethodManager imm;
	private LinearLayout ll_all;
	private EditText phoneNum;
	private EditText qq;
	private RelativeLayout rlAll;
	private RelativeLayout rlPhone;
	private RelativeLayout rlQQ;
	private RelativeLayout rlWeixin;
	private EditText weiChat;
	private Button yes;
	/**
	 * Adapter data; each image entry maps "image" to a Bitmap, and defaultImageMap sits at the end
	 * while there is room.
	 */
	private ArrayList<Map<String, Bitmap>> imageItemlist = null;
	private ArrayList<ByteArrayInputStream> imageStream = new ArrayList<>();
	/**
	 * Set to the trimmed text by judgeContext, then overwritten with the untrimmed text on the
	 * upload thread just before sending.
	 */
	private String context = "";
	private int screenHeight = 0;
	private int statusBarHeight = 0;

	/**
	 * Grows by one for each upload answered with code 0, so it stays empty when no image is
	 * attached and the request gets an empty "images" array.
	 */
	private String[] imagesPaths = new String[0];
	/**
	 * True while the root is scrolled for the keyboard, so the offset is applied once per keyboard
	 * appearance rather than on every layout pass.
	 */
	boolean isEdit = false;
	/**
	 * True while the feedback text box has focus; the scroll logic is suspended then.
	 */
	boolean isContentEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) //透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		activity = this;
		setContentView(R.layout.activity_feedback);
		initView();
		initGridView();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		screenHeight = this.getWindow().getDecorView().getRootView().getHeight();
		statusBarHeight = getStatusBarHeight(getApplicationContext());
		// Must run after initView, because it uses the content field and the confirm button found
		// there.
		adjustEditLayout();
	}

	private void initView()
	{
		StrokeTextView strokeTitle = (StrokeTextView) findViewById(R.id.fb_title);
		strokeTitle.setStrokeColorAndWith(Color.parseColor("#247561"), 4);
		TextView strokePhone = (TextView) findViewById(R.id.fb_phone_text);
		BaseApp.setFont(strokePhone);
		TextView strokeQQ = (TextView) findViewById(R.id.fb_qq_text);
		BaseApp.setFont(strokeQQ);
		TextView strokeWeixin = (TextView) findViewById(R.id.fb_weixin_text);
		BaseApp.setFont(strokeWeixin);
		content = (EditText) findViewById(R.id.fb_content);
		content.setMovementMethod(ScrollingMovementMethod.getInstance());
		BaseApp.setFont(content);
		phoneNum = (EditText) findViewById(R.id.fb_phoneNum);
		BaseApp.setFont(phoneNum);
		qq = (EditText) findViewById(R.id.fb_qq);
		BaseApp.setFont(qq);
		weiChat = (EditText) findViewById(R.id.fb_weiChat);
		BaseApp.setFont(weiChat);
		back = (RelativeLayout) findViewById(R.id.fb_touch_back);
		yes = (Button) findViewById(R.id.fb_yes);
		gridView = (GridView) findViewById(R.id.fb_gridView);
		rlAll = (RelativeLayout) findViewById(R.id.rl_fb_all);
		ll_all = (LinearLayout) findViewById(R.id.ll_fb_content);
		rlPhone = (RelativeLayout) findViewById(R.id.rl_fb_phone);
		rlQQ = (RelativeLayout) findViewById(R.id.rl_fb_qq);
		rlWeixin = (RelativeLayout) findViewById(R.id.rl_fb_weixin);

		// Down shows the pressed drawable and hides the keyboard. Up restores the drawable and
		// submits only if judgeContext accepts the text.
		yes.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				switch (motionEvent.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						yes.setBackgroundResource(R.drawable.confirm_btn_down_3x);
						if (imm != null)
							imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
						break;
					case MotionEvent.ACTION_UP:
					{
						yes.setBackgroundResource(R.drawable.confirm_btn_3x);
						if(judgeContext())
						{
							doPostFeedback();
						}
					}
					break;
				}
				// Returning false leaves the events to the button's own default handling.
				return false;
			}
		});

		back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void adjustEditLayout()
	{
		final RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_fb_all);
		content.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Any focus change on the content box updates the flag, so losing focus re-enables
				// the keyboard scroll logic.
				if ((v.getId() == R.id.fb_content) && hasFocus)
				{
					isContentEdit = true;
				} else
				{
					isContentEdit = false;
				}
			}
		});
		addLayoutListener(rl_main, yes);
	}

	/**
	 * On each global layout, an obscured height of more than 150 px at the bottom of the root view
	 * is taken as the keyboard being shown. Example: a root of 1920 with a visible bottom of 1100
	 * hides 820 px, and a button ending at 1500 makes the root scroll by 400, so the button's
	 * bottom edge meets the visible edge.
	 */
	public void addLayoutListener(final View main, final View btn_confirm)
	{
		main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			public void onGlobalLayout()
			{
				if (!isContentEdit)
				{
					Rect rect = new Rect();
					main.getWindowVisibleDisplayFrame(rect);
					int mainInvisibleHeight = main.getRootView().getHeight() - rect.bottom;
					if (mainInvisibleHeight > 150)
					{
						if (!isEdit)
						{
							int[] location = new int[2];
							btn_confirm.getLocationInWindow(location);
							// Distance by which the button's bottom edge lies below the visible
							// area; this can be negative if the button is already visible.
							int srollHeight = (location[1] + btn_confirm.getHeight()) - rect.bottom;
							main.scrollTo(0, srollHeight);
							isEdit = true;
						}
					} else
					{
						// The keyboard has closed, so the scroll and the flag are reset and the
						// next keyboard appearance scrolls again.
						main.scrollTo(0, 0);
						isEdit = false;
					}
				}
			}
		});
	}

	private void initGridView()
	{
		imageItemlist = new ArrayList<>(6);
		defaultImageMap = new HashMap<>();
		// The placeholder has no "image" entry, so the binder below declines its cell and
		// SimpleAdapter's default binding applies.
		imageItemlist.add(defaultImageMap);

		adapter = new SimpleAdapter(this, imageItemlist, R.layout.feedback_image_items, new String[]{"image"}, new int[]{R.id.fb_itemImage});
		adapter.setViewBinder(new SimpleAdapter.ViewBinder()
		{
			public boolean setViewValue(View view, Object data,
										String textRepresentation)
			{
				boolean handled = false;

				// Returning true tells SimpleAdapter the view is already bound; otherwise it falls
				// back to its own binding.
				if ((view instanceof ImageView) & (data instanceof Bitmap)) //判断data的数据类型是否为图片
				{                                                            //如果是则将ImageView设为Bitmap
					ImageView imageView = (ImageView) view;
					Bitmap bmp = (Bitmap) data;
					imageView.setImageBitmap(bmp);
					handled = true;
				}
				return handled;
			}
		});

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{

			}
		});
	}

	/**
	 * Reads the internal status_bar_height dimen through reflection and converts it to pixels; any
	 * exception is printed and 0 is returned.
	 */
	public static int getStatusBarHeight(Context context)
	{
		int result = 0;
		try
		{
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			result = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			// The dialog opens only when the first requested permission was granted; a denial or
			// an empty result does nothing.
			case CAMERA_REQUEST_CODE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					SelectPhotoDialog dialogPersonalSelect = new SelectPhotoDialog(this, this, TAKE_PHOTO_REQUEST_THREE);
					dialogPersonalSelect.show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Shows a warning dialog and returns false when the trimmed text is empty; otherwise it
	 * returns true.
	 */
	private boolean judgeContext()
	{
		context = content.getText().toString().trim();
		boolean canSubmit = false;
		if (context.isEmpty())
		{
			SimpleDialog dialog = new SimpleDialog(this, "反馈信息不可为空", false);
			dialog.show();
		} else
		{
			canSubmit = true;

		}
		return canSubmit;
	}

	public void doPostFeedback()
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Excludes the placeholder from the count. Example: [img1, img2, placeholder]
				// gives 2, and a full list of six images gives 6.
				final int imageCount = imageItemlist.contains(defaultImageMap) ? imageItemlist.size() - 1 : imageItemlist.size();
				// Each upload callback counts down once; with zero images the await below returns
				// at once and only the text is posted.
				final CountDownLatch downLatch = new CountDownLatch(imageCount);
				String token = UserModel.getInstance().getToken();
				// Without a token, a toast is posted to the UI thread and nothing is uploaded or
				// sent.
				if (token.isEmpty())
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(activity, "数据异常，请返回重试", Toast.LENGTH_LONG).show();
						}
					});
				} else
				{
					for (int i = 0; i < imageCount; i++)
					{
						final int imageNumber = i + 1;
						// Each image is posted as the "file" field to the "uload" meta-data
						// endpoint with the token and pub=1 appended as query parameters.
						H.doPost(BaseApp.getMetaData("uload") + "?token=" + token + "&pub=1", "file", imageItemlist.get(i).get("image"), 300, 300, 30, new HCallback.HCacheCallback()
						{
							@Override
							public void onError(CBase cBase, String s, Throwable throwable) throws Exception
							{
								System.out.println("err:" + s);
								// Counts down before showing the dialog, so a failed upload still
								// releases the waiting thread, and the feedback is still sent
								// without that image.
								downLatch.countDown();
								SimpleDialog dialog = new SimpleDialog(FeedbackActivity.this, "图片反馈失败，请检查网络设置", false);
								dialog.show();
							}

							@Override
							public void onSuccess(CBase cBase, HResp hResp, String data) throws Exception
							{
								System.out.println("data:" + data);
								FileBean fileBean;
								if (data != null && !data.isEmpty())
								{
									fileBean = new FileBean();
									fileBean = FeedbackActivity.this.parsingFileJson(data);
									// Code 0 appends the returned path, 301 marks the token as
									// overdue, and any other code shows a toast with the 1-based
									// image number. Paths are stored in the order the callbacks
									// arrive.
									switch (fileBean.code)
									{
										case 0:
											imagesPaths = Arrays.copyOf(imagesPaths, imagesPaths.length + 1); // change its size
											imagesPaths[imagesPaths.length - 1] = fileBean.data;
											break;
										case 301:
											//tokenIsOverdue
											UserModel.getInstance().markTokenIsOverdue();
											break;
										default:
											Toast.makeText(FeedbackActivity.this, "第" + Integer.toString(imageNumber) + "张图片发送失败，请检查网络重新发送", Toast.LENGTH_SHORT).show();
											break;
									}
								}
								// Also reached when the response body is empty, so the latch
								// always reaches zero once every callback has run.
								downLatch.countDown();
							}
						});
					}
					try
					{
						// Blocks this worker thread, not the UI thread, until every upload has
						// succeeded or failed.
						downLatch.await();
						String phone;
						String qq;
						String weiChat;
						phone = phoneNum.getText().toString();
						qq = FeedbackActivity.this.qq.getText().toString();
						weiChat = FeedbackActivity.this.weiChat.getText().toString();
						context = content.getText().toString();
						final JSONObject feedbackMsg = new JSONObject();
						final JSONObject contact = new JSONObject();
						contact.put("phone", phone).put("qq", qq).put("weixin", weiChat);
						JSONArray jsonArray = new JSONArray();
						for (String path : imagesPaths)
							jsonArray.put(path);
						// Resulting shape:
						// {"source":"ANDROID","contact":{"phone","qq","weixin"},"context":text,"images":[paths]}.
						feedbackMsg.put("source", "ANDROID").put("contact", contact).put("context", context).put("images", jsonArray);
						H.doPostData(getApplicationContext(), BaseApp.getMetaData("akxUrl") + "/pub/api/addSuggestion", feedbackMsg.toString(), new HCallback.HCacheCallback()
						{
							@Override
							public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception
							{
								FeedBackBean feedBackBean;
								String data = s;
								System.out.println("data:" + data);
								if (data != null && !data.isEmpty())
								{
									String showMsg = null;
									feedBackBean = new FeedBackBean();
									feedBackBean = FeedbackActivity.this.parsingBackJson(data);
									// Code 0 closes the screen and toasts success. Codes 1, 3 and
									// 10 show a parameter error, and 2 shows a server failure. Any
									// other code shows nothing.
									switch (feedBackBean.code)
									{
										case 0:
											finish();
											Toast.makeText(FeedbackActivity.this, "反馈成功", Toast.LENGTH_LONG).show();
											return;
										case 1:
											showMsg = "参数错误";
											break;
										case 2:
											showMsg = "服务器操作失败";
											break;
										case 3:
										case 10:
											showMsg = "参数错误";
											break;
									}
									if (showMsg != null)
									{
										SimpleDialog dialog = new SimpleDialog(FeedbackActivity.this, showMsg, false);
										dialog.show();
									}
								}
							}

							@Override
							public void onError(CBase cBase, String s, Throwable throwable) throws Exception
							{
								System.out.println("s:" + s);
								SimpleDialog dialog = new SimpleDialog(FeedbackActivity.this, "意见反馈失败，请检查网络设置", false);
								dialog.show();
							}
						});
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * A null input is replaced before parsing. The bean built on the line before the Gson call is
	 * discarded in favour of Gson's result.
	 */
	public FileBean parsingFileJson(String data)
	{
		FileBean fileBean;
		if (data == null)
		{
			data = "";
		}
		Gson gson = new Gson();
		fileBean = new FileBean();
		fileBean = gson.fromJson(data, FileBean.class);
		return fileBean;
	}

	public FeedBackBean parsingBackJson(String data)
	{
		FeedBackBean feedBackBean;
		if (data == null)
		{
			data = "";
		}
		Gson gson = new Gson();
		feedBackBean = new FeedBackBean();
		feedBackBean = gson.fromJson(data, FeedBackBean.class);
		return feedBackBean;
	}

	/**
	 * Cancelled results are ignored. Request ONE loads the camera output saved as tempImg.png in
	 * BaseApp.temPhotoDir through this app's FileProvider authority. Request TWO uses the URI
	 * returned by the picker, and any other request code adds nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode:" + requestCode);
		System.out.println("resultCode:" + resultCode);
		Uri uri;
		if (resultCode != RESULT_CANCELED)
		{
			uri = null;
			switch (requestCode)
			{
				case TAKE_PHOTO_REQUEST_ONE:
					if(BaseApp.temPhotoDir == null || BaseApp.temPhotoDir == "")
					{
						Toast.makeText(this, "内存空间不足", Toast.LENGTH_LONG).show();
						return ;
					}
					File file = new File(BaseApp.temPhotoDir + "tempImg.png");
					uri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", file);
					break;
				case TAKE_PHOTO_REQUEST_TWO:
					uri = data.getData();
					break;
			}

			if (uri != null)
			{
				//转为bitmap,然后通过adapter传递
				Bitmap bitmap = null;
				try
				{
					// If decoding throws IOException, bitmap stays null and no item is added.
					bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
				} catch (IOException e)
				{
					e.printStackTrace();
				}

				if (bitmap != null)
				{
					Map<String, Bitmap> imageMap = new HashMap<>();
					imageMap.put("image", bitmap);

					// Full list: the last slot is replaced by the new image, so the placeholder
					// disappears at six images and later images overwrite the sixth. Otherwise,
					// for example [img1, placeholder] becomes [img1, img2, placeholder] through
					// the add and the two sets.
					if (imageItemlist.size() == MAX_IMAGE_NUM)
					{
						imageItemlist.remove(imageItemlist.size() - 1);
						imageItemlist.add(imageMap);
						imageItemlist.set(imageItemlist.size() - 1, imageMap);
					} else
					{
						imageItemlist.add(imageMap);
						imageItemlist.set(imageItemlist.size() - 1, defaultImageMap);
						imageItemlist.set(imageItemlist.size() - 2, imageMap);
					}
					// Without this notify, the grid keeps showing the old item set.
					adapter.notifyDataSetChanged();
					gridView.invalidate();
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
}
