package com.dy.imsa.msl;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.bean.CourseRecommend;
import com.dy.imsa.bean.ITNotify;
import com.dy.imsa.bean.ITNotify.ITNotifyDetail;
import com.dy.imsa.bean.Notify;
import com.dy.imsa.msl.ImageLoader.BitmapData;
import com.dy.imsa.msl.MslChatView.MslChatAdapterCallBack;
import com.dy.imsa.srv.ImDbI.MsgG;
import com.dy.imsa.srv.ImDbI.NewMemberTip;
import com.dy.imsa.srv.ImSrv;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.IMFileUtils;
import com.dy.imsa.util.IMRequestManager;
import com.dy.imsa.util.ThreadPoolUtils;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.view.CustomDialog;
import com.dy.imsa.view.DialogForMessage;
import com.dy.imsa.view.DialogFullScreenWhite;
import com.dy.imsa.view.RoundedCornerLayout;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback.HCacheCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.f.FInfo;
import org.cny.awf.util.Util;
import org.cny.awf.view.ImageView;
import org.cny.jwf.util.Utils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter for one chat. Its list mss mixes MsgG messages with String time-separator rows, and each
 * entry maps to one of five view types. Rows are found again by the message id i set as a plain
 * view tag. Scroll tracking loads images and file thumbnails near the visible range.
 */
public class MslChatAdapter2 extends MslChatAdapter implements OnScrollListener {

	public final static int IT_OTHER = 0;
	public final static int IT_MY = 1;
	public final static int IT_TIME = 2;
	// 好友申请
	public final static int IT_NOTIFY = 3;
	// 系统通知
	public final static int SRV_NOTIFY = 4;

	private final static Logger L = LoggerFactory.getLogger(MslChatView.class);

	/**
	 * 用作进度更新的标记
	 */
	private final static int UPDATE_PROGRESS = 0x01;

	/**
	 * 当前文件名
	 */
	private String mCurrentFileName;

	/**
	 * 当前文件路径
	 */
	private String mCurrentFilePath;

	/**
	 * 当前第一个可见项的位置
	 */
	private int mFirstVisibleItem;

	/**
	 * 当前可见的视图数量
	 */
	private int mVisibleItemCount;

	/**
	 * 当前需要获取的不可见图片数量
	 */
	private int mInvisibleItemCount = 4;

	/**
	 * True until the first onScroll with visible rows has triggered the initial load.
	 */
	private boolean isFirstEnter = true;

	/**
	 * 照片查看器的路径集合
	 */
	private ArrayList<String> mPaths;

	/**
	 * 当前选中的图片文件项编号
	 */
	private int mSelectNowIndex;

	/**
	 * Status sent with the pending friendship request; the callback may replace it with the
	 * server's value.
	 */
	private int mITNotifyReqStatusNow;

	/**
	 * Button clicked for the pending friendship request; the callback finds its row through it.
	 */
	private View mITNotifyClickNow;

	/**
	 * The response carries code (0 for success) and data (a status); a nonzero data overrides the
	 * status chosen by the click. The new status is written into the notify JSON in msg.c, the row
	 * is redrawn, and msg.c goes to the callback. The row is found through the button kept in
	 * mITNotifyClickNow, so only the most recent request's row is updated. The dialog is hidden on
	 * every path.
	 */
	protected HCacheCallback requestFriendshipCallBack = new HCacheCallback() {

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			hideProgressDialog();
			Toast.makeText(ctx, "请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			try {
				L.debug("json : {}", data);
				JSONObject obj = new JSONObject(data);
				if (obj.getInt("code") == 0) {
					ViewHolder2ITNotify vh = getViewHolder2ITNotifyByView(mITNotifyClickNow);
					if (vh != null) {
						ITNotify itNotify = getITNotify(vh.msg);
						if (itNotify != null) {
							int status = obj.getInt("data");
							if (status != 0) {
								mITNotifyReqStatusNow = status;
							}
							itNotify.setStatus(mITNotifyReqStatusNow);
							vh.msg.c = new Gson().toJson(itNotify).getBytes();
							showITNotify(vh, vh.msg);
							mMCACallBack.updateMsgC(vh.msg.i, vh.msg.c, 2);
						}
					}
				} else {
					Toast.makeText(ctx, "请求失败", Toast.LENGTH_SHORT).show();
				}
				hideProgressDialog();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ctx, "请求失败", Toast.LENGTH_SHORT).show();
				hideProgressDialog();
			}
		}
	};

	private LoadingDialog loadingDialog;

	public int getMaxWidth() {
		return maxWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	/**
	 * 点击下载文件的提示窗口
	 */
	protected CustomDialog mToDownLoadDialog;

	/**
	 * 下载提示窗口的确认侦听器
	 */
	private OnClickListener mOnToDownLoadDialogClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mIMRequestManager != null) {
				mIMRequestManager.addDownloadToQueue(mToDownloadMsg, mToDownloadUrl);
			}
			mToDownLoadDialog.dismiss();
		}
	};

	/**
	 * 当前下载的消息
	 */
	private MsgG mToDownloadMsg;

	/**
	 * 当前下载文件的远程路径
	 */
	private String mToDownloadUrl;

	/**
	 * 文本消息的对话窗
	 */
	protected DialogForMessage mDialogForTextMessage;

	/**
	 * 文件消息的对话窗
	 */
	protected DialogForMessage mDialogForFileMessage;

	/**
	 * A Handler built without a Looper binds to the thread that first loads this class.
	 * Pool-thread loaders use it to move their view updates onto that thread.
	 */
	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESS:
				ProgressBar progress = (ProgressBar) msg.obj;
				progress.setProgress(msg.arg1);
				break;
			}
		}
	};

	/**
	 * 全屏Dialog，用于重新发送
	 */
	protected DialogFullScreenWhite mFullScreenDialog;

	private OnClickListener onMsgItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.msl_chat_item_msg_content_layout) {
				Object obj = v.getTag(id);
				if (obj instanceof ViewHolder) {
					ViewHolder vh = (ViewHolder) obj;
					MsgG msg = vh.msg;
					int viewType = getItemViewTypeByObject(msg);
					if (viewType == IT_MY || viewType == IT_OTHER) {
						doMessageItemClick(v, msg, viewType);
					}
				}
			} else if (id == R.id.msl_chat_item_msg_status) {
				Object im = v.getTag(id);
				if (!(im instanceof String)) {
					L.debug("dev : message status msg.i is null");
				} else {
					mSendAgainId = (String) im;
					L.debug("dev : message status send again index : {}", mSendAgainId);
					// Stores the message id for the resend dialog, whose listener reads it later.
					mFullScreenDialog.setOnSendAgainClickListener(onSendAgainClickListener);
					mFullScreenDialog.show();
				}
			} else if (id == R.id.msl_chat_item_btn_1 || id == R.id.msl_chat_item_btn_2) {
				doReqFriendship(v);
			} else if (id == R.id.msl_chat_item_msg_course_recommend_layout) {
				try {
					CourseRecommend cr = (CourseRecommend) v.getTag();
					// The course id arrives as a string and must parse as an int. Any failure,
					// including a missing target activity, is caught and printed.
					int cidInt = Integer.valueOf(cr.getId());
					Intent intent = new Intent();
					intent.setClassName(ctx, "com.dy.rcp.activity.NewlyCourseDetailActivity");
					Bundle bundle = new Bundle();
					bundle.putString("courseName", "");
					bundle.putInt("id", cidInt);
					intent.putExtras(bundle);
					ctx.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 点击文件消息时的打开文件侦听器
	 */
	private OnClickListener onFileOpenClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				File file = new File(mCurrentFilePath);
				if (!file.exists() || TextUtils.isEmpty(mCurrentFileName)) {
					Toast.makeText(ctx, "文件已不存在", Toast.LENGTH_SHORT).show();
					return;
				}
				IMFileUtils.openFile(ctx, Uri.fromFile(file), IMFileUtils.getMimeType(mCurrentFileName));
				mDialogForFileMessage.dismiss();
			} catch (ActivityNotFoundException anfe) {
				anfe.printStackTrace();
				Toast.makeText(ctx, "无法识别的文件类型", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 重新发送的侦听器
	 */
	private OnClickListener onSendAgainClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!TextUtils.isEmpty(mSendAgainId)) {
				try {
					// Resending needs a service with a logged-in user; otherwise the dialog closes
					// with a notice.
					if (ims == null || !ims.Srvs().isUsrLi()) {
						Toast.makeText(ctx, "正在连接服务器...", Toast.LENGTH_SHORT).show();
						mFullScreenDialog.dismiss();
						return;
					}
					mFullScreenDialog.dismiss();
					ims.doReSms(mSendAgainId);
					L.debug("dev : message send again invoke!");
				} catch (FileNotFoundException fnfe) {
					Toast.makeText(ctx, "文件已丢失， 请重新选择", Toast.LENGTH_SHORT).show();
					fnfe.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mFullScreenDialog.dismiss();
		}
	};

	protected Context ctx;

	protected List<Object> mss;

	private void showName(TextView name, boolean isShowName, String username) {
		if (isShowName) {
			name.setVisibility(View.VISIBLE);
			name.setText(username);
		} else {
			name.setVisibility(View.GONE);
		}
	}

	/**
	 * One minute in milliseconds: the gap between message times that adds a new time separator
	 * row.
	 */
	private static final long VALUE_INTERVAL_TIME = 1 * 60 * 1000;

	private List<MsgG> unReadMsgs = new ArrayList<MsgG>();

	protected ListView lv;

	protected MsgG mg;
	private boolean isToBottom = false;

	protected boolean showName;

	/**
	 * Time of the newest separator; starts at 0 so the first appended message always gets one.
	 */
	protected long last = 0;

	/**
	 * Time of the oldest separator; Long.MAX_VALUE until the first foot insert sets it.
	 */
	protected long first = Long.MAX_VALUE;

	protected MsgG mine;

	private ImSrv ims;

	/**
	 * Makes sure first is taken only from the first separator added at the foot.
	 */
	private boolean hasGetFirstTimeValue = false;

	/** 消息管理器 */
	protected IMRequestManager mIMRequestManager;

	/** 与界面UI通信接口 */
	protected MslChatAdapterCallBack mMCACallBack;

	static class ViewHolder {
		MsgG msg;
	}

	static class ViewHolder2Message extends ViewHolder {
		View contentLayout;
		ImageView portrait;
		TextView name;
		TextView content;
		ProgressBar progress;
		android.widget.ImageView status;

		View imgLayout;
		RoundedCornerLayout imgRCLayout;
		TextView imgRate;
		View imgShade;
		android.widget.ImageView photo;

		View fileLayout;
		TextView fileName;
		TextView fileSize;
		TextView fileStatus;
		android.widget.ImageView fileIcon;
		ProgressBar fileProgress;

		TextView courseName;
		TextView coursePrice;
		TextView courseTeacherName;
		ImageView courseCover;
		View courseRecommendLayout;
	}

	static class ViewHolder2Time extends ViewHolder {
		TextView msgTime;
	}

	static class ViewHolder2SRVNotify extends ViewHolder {
		TextView time;
		TextView sendPerson;
		TextView receivePerson;
		TextView title;
		TextView content;
	}

	static class ViewHolder2ITNotify extends ViewHolder {
		View contentLayout;
		ImageView portrait;
		TextView name;
		TextView content;
		TextView verify;
		Button button1;
		Button button2;
	}

	/** 本地存储的图片最大尺寸（单边） */
	protected int maxWidth;
	protected int maxHeight;

	protected ImageLoader mImageLoader;

	protected Drawable mDefaultDrawable;

	/**
	 * mss is filled through addMessageFromFoot, so separators and first/last are set before the
	 * first render; mg and mine must be non-null. The image cap is half the screen width minus 50
	 * times the margin_1_dp pixel size. For example, 1080 px wide with 3 px gives 540 - 150 = 390
	 * px for both sides.
	 */
	public MslChatAdapter2(Context ctx, ListView lv, List<MsgG> mss, MsgG mg, MsgG mine,
			IMRequestManager requestManager, MslChatAdapterCallBack callBack) {
		this.ctx = ctx;
		this.mss = new ArrayList<Object>();
		this.last = 0;
		this.lv = lv;
		this.mg = mg;
		this.mine = mine;
		for (MsgG gg : mss)
			addMessageFromFoot(gg);
		this.showName = this.mg.isGrp();
		this.mIMRequestManager = requestManager;
		this.mMCACallBack = callBack;

		this.mToDownLoadDialog = new CustomDialog(ctx);

		this.mToDownLoadDialog.setText("是否下载文件？");
		this.mToDownLoadDialog.setPositiveButton("确定", mOnToDownLoadDialogClickListener);
		this.mDialogForTextMessage = new DialogForMessage(ctx, 0);
		this.mDialogForFileMessage = new DialogForMessage(ctx, 1);
		this.mFullScreenDialog = new DialogFullScreenWhite(ctx);

		this.mImageLoader = ImageLoader.getInstance();
		int dp = ctx.getResources().getDimensionPixelSize(R.dimen.margin_1_dp);
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		maxWidth = dm.widthPixels / 2 - dp * 50;
		maxHeight = maxWidth;
		mDefaultDrawable = ctx.getResources().getDrawable(R.drawable.msl_chat_image_fail);
	}

	@Override
	public int getCount() {
		return this.mss.size();
	}

	@Override
	public Object getItem(int idx) {
		return this.mss.get(idx);
	}

	@Override
	public long getItemId(int idx) {
		return this.mss.get(idx).hashCode();
	}

	public boolean isShowName() {
		return showName;
	}

	public void setShowName(boolean showName) {
		this.showName = showName;
	}

	/**
	 * Must stay equal to the number of type constants (0 to 4). ListView requires every value from
	 * getItemViewType to be below this count.
	 */
	@Override
	public int getViewTypeCount() {
		return 5;
	}

	/**
	 * Order matters: types 101 and 10 are checked before the sender, so a notify sent by the
	 * current user still gets a notify layout. Anything that is not a String is cast to MsgG, so
	 * mss must hold only these two kinds. mine must be non-null.
	 */
	public int getItemViewTypeByObject(Object o) {
		int i = IT_OTHER;
		if (o instanceof String) {
			i = IT_TIME;
		} else {
			MsgG gg = (MsgG) o;
			if (gg.t == 101) {
				i = SRV_NOTIFY;
			} else if (gg.t == 10) {
				i = IT_NOTIFY;
			} else if (this.mine.id_g.equals(gg.s)) {
				i = IT_MY;
			}
		}
		return i;
	}

	@Override
	public int getItemViewType(int idx) {
		Object obj = this.mss.get(idx);
		return getItemViewTypeByObject(obj);
	}

	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	public View getView(int idx, View v, ViewGroup vg) {
		int type = getItemViewType(idx);

		Object obj = this.mss.get(idx);

		// Drawing a message row counts it as read, except after a scroll to the bottom, when the
		// unread list has already been cleared.
		if (!isToBottom)
			removeUnReadMsgByThread(obj);

		switch (type) {
		case IT_OTHER:
		case IT_MY: {
			ViewHolder2Message vh2Message;
			if (v == null) {
				if (type == IT_MY) {
					v = LayoutInflater.from(ctx).inflate(R.layout.msl_chat_item_msg_my, null);
				} else {
					v = LayoutInflater.from(ctx).inflate(R.layout.msl_chat_item_msg_other, null);
				}
				vh2Message = new ViewHolder2Message();

				vh2Message.portrait = (ImageView) v.findViewById(R.id.msl_chat_item_msg_portrait_iv);
				vh2Message.name = (TextView) v.findViewById(R.id.msl_chat_item_msg_name);
				vh2Message.content = (TextView) v.findViewById(R.id.msl_chat_item_msg_content);
				vh2Message.content.setAutoLinkMask(Linkify.WEB_URLS);
				vh2Message.imgLayout = v.findViewById(R.id.msl_chat_item_msg_img_layout);
				vh2Message.fileLayout = v.findViewById(R.id.msl_chat_item_msg_file_layout);
				vh2Message.photo = (android.widget.ImageView) v.findViewById(R.id.msl_chat_item_msg_img_iv);
				vh2Message.imgShade = v.findViewById(R.id.msl_chat_item_msg_img_shade);
				vh2Message.progress = (ProgressBar) v.findViewById(R.id.msl_chat_item_msg_progressbar);
				vh2Message.imgRate = (TextView) v.findViewById(R.id.msl_chat_item_msg_img_rate);
				vh2Message.status = (android.widget.ImageView) v.findViewById(R.id.msl_chat_item_msg_status);
				vh2Message.contentLayout = v.findViewById(R.id.msl_chat_item_msg_content_layout);
				vh2Message.imgRCLayout = (RoundedCornerLayout) v
						.findViewById(R.id.msl_chat_item_msg_img_rc_layout);

				vh2Message.fileName = (TextView) v.findViewById(R.id.msl_chat_item_msg_file_name);
				vh2Message.fileSize = (TextView) v.findViewById(R.id.msl_chat_item_msg_file_size);
				vh2Message.fileStatus = (TextView) v.findViewById(R.id.msl_chat_item_msg_file_status);
				vh2Message.fileIcon = (android.widget.ImageView) v.findViewById(R.id.msl_chat_item_msg_file_icon);
				vh2Message.fileProgress = (ProgressBar) v
						.findViewById(R.id.msl_chat_item_msg_file_progressbar);

				vh2Message.courseName = (TextView) v
						.findViewById(R.id.course_recommend_course_name);
				vh2Message.coursePrice = (TextView) v
						.findViewById(R.id.course_recommend_course_price);
				vh2Message.courseTeacherName = (TextView) v
						.findViewById(R.id.course_recommend_teacher_name);
				vh2Message.courseCover = (ImageView) v.findViewById(R.id.course_recommend_course_iv);
				vh2Message.courseRecommendLayout = v
						.findViewById(R.id.msl_chat_item_msg_course_recommend_layout);

				v.setTag(vh2Message);
			} else {
				vh2Message = (ViewHolder2Message) v.getTag();
			}

			try {
				MsgG msgForMessage = (MsgG) obj;

				// Type 11 holds JSON for a new-member tip. It is turned into display text and
				// written back into msg.c, so the conversion happens once. On later renders msg.c
				// is plain text, the parse fails and is caught, and the text is shown as it is.
				if (msgForMessage.t == 11) {
					NewMemberTip nwt = null;
					L.debug("dev :  msg.c before to json is {} ", new String(msgForMessage.c));
					try {
						nwt = new Gson().fromJson(new String(msgForMessage.c), NewMemberTip.class);
					} catch (Exception e) {
						L.debug("dev :  msg.c to json occur exception");
					}
					if (nwt != null) {
						String content;
						if (mine.alias_g != null && mine.alias_g.equals(nwt.getUserName())) {
							content = String.format(ctx.getString(R.string.msl_chat_group_new_member_own_tip),
									nwt.getUserName(), nwt.getCourseName());
						} else {
							content = String.format(ctx.getString(R.string.msl_chat_group_new_member_other_tip),
									nwt.getUserName());
						}
						msgForMessage.c = content.getBytes();
					}
				}
				L.debug("dev : json to msg : {}", msgForMessage);
				L.debug("dev : json to msg.c : {}", new String(msgForMessage.c));

				showContent(vh2Message, msgForMessage, type);
			} catch (Exception e) {
				e.printStackTrace();
				L.debug("dev : err message info :{}", e.getMessage());
			}
			break;
		}
		case IT_NOTIFY: {
			ViewHolder2ITNotify vh2ITNotify;
			if (v == null) {
				v = LayoutInflater.from(ctx).inflate(R.layout.msl_chat_item_notify_for_friend, vg, false);
				vh2ITNotify = new ViewHolder2ITNotify();
				vh2ITNotify.contentLayout = v.findViewById(R.id.msl_chat_item_itnotify_content_layout);
				vh2ITNotify.name = (TextView) v.findViewById(R.id.msl_chat_item_name_tv);
				vh2ITNotify.content = (TextView) v.findViewById(R.id.msl_chat_item_content_tv);
				vh2ITNotify.verify = (TextView) v.findViewById(R.id.msl_chat_item_verify_tv);
				vh2ITNotify.portrait = (ImageView) v.findViewById(R.id.msl_chat_item_my_avatar);
				vh2ITNotify.button1 = (Button) v.findViewById(R.id.msl_chat_item_btn_1);
				vh2ITNotify.button2 = (Button) v.findViewById(R.id.msl_chat_item_btn_2);

				v.setTag(vh2ITNotify);
			} else {
				vh2ITNotify = (ViewHolder2ITNotify) v.getTag();
			}

			MsgG msgForITNotify = null;
			try {
				msgForITNotify = (MsgG) obj;
				showITNotify(vh2ITNotify, msgForITNotify);
				L.debug("dev : json to it notify content : {}", new String(msgForITNotify.c));
			} catch (JsonSyntaxException jse) {
				jse.printStackTrace();
				L.debug("dev : err json to notify, notify time : {}", msgForITNotify.time);
			} catch (Exception e) {
				e.printStackTrace();
				L.debug("dev : err notify info :{}", e.getMessage());
			}
			break;
		}

		case SRV_NOTIFY: {
			ViewHolder2SRVNotify vh2SRVNotify;
			if (v == null) {
				v = LayoutInflater.from(ctx).inflate(R.layout.msl_chat_item_notify, vg, false);
				vh2SRVNotify = new ViewHolder2SRVNotify();
				vh2SRVNotify.time = (TextView) v.findViewById(R.id.msl_chat_item_notify_timestamp);
				vh2SRVNotify.sendPerson = (TextView) v.findViewById(R.id.msl_chat_item_notify_send_person);
				vh2SRVNotify.receivePerson = (TextView) v.findViewById(R.id.receive_person_name);
				vh2SRVNotify.title = (TextView) v.findViewById(R.id.msl_chat_item_notify_title);
				vh2SRVNotify.content = (TextView) v.findViewById(R.id.msl_chat_item_notify_content);
				v.setTag(vh2SRVNotify);
			} else {
				vh2SRVNotify = (ViewHolder2SRVNotify) v.getTag();
			}

			MsgG msgForSRVNotify = null;
			try {
				msgForSRVNotify = (MsgG) obj;
				showSRVNotify(vh2SRVNotify, msgForSRVNotify);
			} catch (JsonSyntaxException jse) {
				jse.printStackTrace();
				L.debug("dev : err json to notify, notify time : {}", msgForSRVNotify.time);
			} catch (Exception e) {
				e.printStackTrace();
				L.debug("dev : err notify info :{}", e.getMessage());
			}
			break;
		}

		default: {
			if (v == null) {
				v = LayoutInflater.from(ctx).inflate(R.layout.msl_chat_item_time, vg, false);
				ViewHolder2Time vh2Time = new ViewHolder2Time();
				vh2Time.msgTime = (TextView) v.findViewById(R.id.msl_chat_item_time);

				v.setTag(vh2Time);
			}
			ViewHolder2Time vh2Time = (ViewHolder2Time) v.getTag();
			// A time row shows the String stored in mss.
			vh2Time.msgTime.setText(mss.get(idx).toString());
		}
		}

		return v;
	}

	/**
	 * contentLayout gets msg.i as its plain tag, which getViewHolder2Message finds through
	 * findViewWithTag. It gets the holder under a keyed tag. The status icon carries msg.i for
	 * resending. These tags must be set on every bind because rows are recycled.
	 */
	private void showContent(ViewHolder2Message vh, MsgG msg, int type) throws Exception {
		showName(vh.name, type == IT_MY ? false : showName, msg.alias_g);
		vh.portrait.setUrl(msg.img_g);
		vh.msg = msg;
		vh.contentLayout.setTag(msg.i);
		vh.contentLayout.setTag(R.id.msl_chat_item_msg_content_layout, vh);
		vh.status.setTag(R.id.msl_chat_item_msg_status, msg.i);
		updateStatus(vh.status, vh.progress, msg.status);

		initMessageItemListener(vh);
		switch (msg.t) {
		case 0:
		case 11:
			vh.content.setVisibility(View.VISIBLE);
			vh.imgLayout.setVisibility(View.GONE);
			vh.fileLayout.setVisibility(View.GONE);
			vh.courseRecommendLayout.setVisibility(View.GONE);
			if (msg.c != null) {
				vh.content.setText(new String(msg.c));
			}
			break;
		case 2:
			vh.content.setVisibility(View.GONE);
			vh.imgLayout.setVisibility(View.VISIBLE);
			vh.fileLayout.setVisibility(View.GONE);
			vh.courseRecommendLayout.setVisibility(View.GONE);
			showImg(vh, msg, type);
			break;
		case 3:
			vh.content.setVisibility(View.GONE);
			vh.imgLayout.setVisibility(View.GONE);
			vh.fileLayout.setVisibility(View.VISIBLE);
			vh.courseRecommendLayout.setVisibility(View.GONE);
			showFile(vh, msg, type);
			break;
		case 20:
			vh.content.setVisibility(View.GONE);
			vh.imgLayout.setVisibility(View.GONE);
			vh.fileLayout.setVisibility(View.GONE);
			vh.courseRecommendLayout.setVisibility(View.VISIBLE);
			showCourseRecommend(vh, msg, type);
			break;
		default:
			vh.content.setVisibility(View.GONE);
			vh.imgLayout.setVisibility(View.GONE);
			vh.fileLayout.setVisibility(View.GONE);
			vh.courseRecommendLayout.setVisibility(View.GONE);
			break;
		}
	}

	private void showImg(final ViewHolder2Message vh, final MsgG msg, final int type) throws Exception {
		final FInfo fInfo = getFInfo(msg);
		if (fInfo != null) {

			final String key = msg.i;
			// Status 8 is the sending state; updateStatus shows the progress bar for it. Only then
			// is the upload overlay shown. An own image not yet cached is decoded from its local
			// path here so the overlay gets the bitmap size.
			if (msg.status == 8) {
				vh.imgRCLayout.setVisibility(View.VISIBLE);
				if (mImageLoader.getBitmapFromMemoryCache(key) == null && type == IT_MY
						&& fInfo.getPath() != null) {
					Bitmap bitmap = saveBitmapByKey(key, fInfo.getPath());
					if (bitmap != null) {
						adjustPhotoShadeSize(vh.imgRCLayout, vh.imgShade, bitmap.getWidth(), bitmap.getHeight());
					}
				}
				updateImageUploadRate(msg);
			} else {
				vh.imgRCLayout.setVisibility(View.GONE);
			}

			BitmapData bd = mImageLoader.getBitmapFromMemoryCache(key);
			if (bd == null || bd.getBitmap() == null) {
				vh.photo.setImageDrawable(mDefaultDrawable);
				// Only received images are fetched here. Own images are loaded by loadData through
				// their local path.
				if (type == IT_OTHER) {
					ThreadPoolUtils.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							loadBitmapByUrl(key, fInfo.getUrl());
						}
					});
				}
			} else {
				vh.photo.setImageBitmap(bd.getBitmap());
				adjustPhotoShadeSize(vh.imgRCLayout, vh.imgShade, bd.getBitmap().getWidth(), bd.getBitmap()
						.getHeight());
			}

		}

	}

	private void adjustPhotoShadeSize(FrameLayout layout, View shade, int reqWidth, int reqHeight) {
		LayoutParams lp = shade.getLayoutParams();
		lp.width = reqWidth;
		lp.height = reqHeight;
		shade.setLayoutParams(lp);

		LayoutParams rcLP = layout.getLayoutParams();
		rcLP.width = reqWidth;
		rcLP.height = reqHeight;
		layout.setLayoutParams(rcLP);
	}

	private void updateFileStatusMine(ViewHolder2Message vh, int status, MsgG msg) {
		switch (status) {
		case 8:
			vh.fileProgress.setVisibility(View.VISIBLE);
			vh.fileStatus.setText("正在发送");
			updateFileUploadRate(msg);
			break;
		case 32:
			vh.fileProgress.setVisibility(View.INVISIBLE);
			vh.fileStatus.setText("发送失败");
			break;
		default:
			vh.fileProgress.setVisibility(View.INVISIBLE);
			vh.fileStatus.setText("已发送");
			break;
		}
	}

	/**
	 * A non-empty cache path means the file is already downloaded. Otherwise progress shows only
	 * while the download queue holds this message.
	 */
	private void updateFileStatusOther(ViewHolder2Message vh, MsgG msg, String url) {

		String path = IMFileUtils.getFileCachePath(url);

		if (TextUtils.isEmpty(path)) {
			if (mIMRequestManager != null && mIMRequestManager.isExistDownloadQueue(msg.i)) {
				vh.fileProgress.setVisibility(View.VISIBLE);
				vh.fileStatus.setText("正在下载");
				updateFileUploadRate(msg);
			} else {
				vh.fileProgress.setVisibility(View.INVISIBLE);
				vh.fileStatus.setText("未下载");
			}
		} else {
			vh.fileProgress.setVisibility(View.INVISIBLE);
			vh.fileStatus.setText("已下载");
		}
	}

	private void showFile(ViewHolder2Message vh, MsgG msg, int type) throws Exception {
		FInfo fInfo = getFInfo(msg);
		if (fInfo != null) {

			final String key = msg.i;
			final String fileName = fInfo.getName();
			final long fileSize = fInfo.getSize();

			if (!TextUtils.isEmpty(fileName)) {
				vh.fileName.setText(fileName);
			}
			if (fileSize != 0) {
				vh.fileSize.setText(Formatter.formatFileSize(ctx, fileSize));
			}
			if (type == IT_MY) {
				updateFileStatusMine(vh, msg.status, msg);
			} else if (type == IT_OTHER) {
				updateFileStatusOther(vh, msg, fInfo.getUrl());
			}

			final String fileType = IMFileUtils.getMimeType(fileName);
			if (fileType != null && fileType.contains("image")) {
				if (TextUtils.isEmpty(key)) {
					vh.fileIcon.setImageDrawable(mDefaultDrawable);
				} else {
					BitmapData bd = mImageLoader.getBitmapFromMemoryCache(key);
					if (bd == null || bd.getBitmap() == null) {
						vh.fileIcon.setImageDrawable(mDefaultDrawable);
						if (type == IT_MY && msg.status == 8) {
							loadFile(msg, type);
						} else if (type == IT_OTHER) {
							loadFile(msg, type);
						}
					} else {
						vh.fileIcon.setImageBitmap(bd.getBitmap());
					}
				}
			} else {
				vh.fileIcon.setImageDrawable(IMFileUtils.getFileDrawable(ctx.getResources(), fileType));
			}
		}
	}

	private void showCourseRecommend(ViewHolder2Message vh, MsgG msg, int type) throws Exception {
		CourseRecommend courseRecommend = null;
		L.debug("dev :  msg.c before to json is {} ", new String(msg.c));
		try {
			courseRecommend = new Gson().fromJson(new String(msg.c), CourseRecommend.class);
		} catch (Exception e) {
			L.debug("dev :  msg.c to json occur exception");
		}

		if (courseRecommend != null) {
			vh.courseRecommendLayout.setTag(courseRecommend);
			vh.courseCover.setUrl(courseRecommend.getFirstImageUrl());
			vh.courseName.setText(courseRecommend.getName());
			vh.coursePrice.setText(courseRecommend.getTotalPriceFormat());
			vh.courseTeacherName.setText(courseRecommend.getUserName());
		} else {
			vh.courseCover.setUrl(null);
			vh.courseName.setText(null);
			vh.coursePrice.setText(null);
			vh.courseTeacherName.setText(null);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void showITNotify(ViewHolder2ITNotify vh, MsgG msg) throws Exception {
		ITNotify notify = getITNotify(msg);

		if (notify != null && notify.getReq() != null) {
			ITNotifyDetail itnd = notify.getReq();

			vh.msg = msg;

			// Status 4 shows the friends state and 2 the refused state. Anything else is treated
			// as pending, with agree and refuse buttons.
			if (notify.getStatus() == 4) {
				vh.content.setText("已经成为好友");
				vh.verify.setVisibility(View.GONE);
			} else {
				// getL equal to the current user means this user sent the request. The other party
				// is then the R side, whose name and image are shown below.
				if (this.mine.id_g.equals(notify.getReq().getL())) {
					vh.content.setText("您向对方请求好友");
				} else {
					vh.content.setText("对方向您请求好友");
				}
				vh.verify.setText("验证消息: " + itnd.getMsg());
				vh.verify.setVisibility(View.VISIBLE);
			}

			if (this.mine.id_g.equals(notify.getReq().getL())) {
				vh.portrait.setUrl(itnd.getrImg());
				vh.name.setText(itnd.getrName());
			} else {
				vh.portrait.setUrl(itnd.getlImg());
				vh.name.setText(itnd.getlName());
			}

			if (notify.getStatus() == 4) {
				vh.button1.setText("发送消息");
				vh.button1.setBackgroundResource(R.drawable.msl_btn_corner_blue_bg);
				vh.button2.setVisibility(View.GONE);
			} else if (notify.getStatus() == 2) {
				vh.button1.setText("已拒绝");
				vh.button1.setBackgroundResource(R.drawable.msl_btn_corner_gray_bg);
				vh.button2.setVisibility(View.GONE);
			} else {
				vh.button1.setText("同意");
				vh.button1.setBackgroundResource(R.drawable.msl_btn_corner_green_bg);
				vh.button2.setText("拒绝");
				vh.button2.setBackgroundResource(R.drawable.msl_btn_corner_yellow_bg);
				vh.button2.setVisibility(View.VISIBLE);
			}

			vh.contentLayout.setTag(msg.i);
			vh.contentLayout.setTag(R.id.msl_chat_item_itnotify_content_layout, vh);
			// Both buttons carry the holder under the content-layout id key. doReqFriendship uses
			// it to find the message, and the callback uses it to find the row from the clicked
			// button.
			vh.button1.setTag(R.id.msl_chat_item_itnotify_content_layout, vh);
			vh.button2.setTag(R.id.msl_chat_item_itnotify_content_layout, vh);

			vh.button1.setOnClickListener(onMsgItemClickListener);
			vh.button2.setOnClickListener(onMsgItemClickListener);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void showSRVNotify(ViewHolder2SRVNotify vh, MsgG msg) throws Exception {
		Notify notify = Notify.fromJson(new String(msg.c));

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		vh.time.setText(formatter.format(msg.time));
		vh.sendPerson.setText(notify.getTeacherName());
		vh.receivePerson.setText(notify.getGidsName());
		vh.title.setText(notify.title);
		vh.content.setText(Html.fromHtml(notify.content));
	}

	/**
	 * Status 16 gets no overlay update. The shade covers the part not yet uploaded: its height is
	 * h - round(h * rate). For example, a 300 px bitmap at rate 0.25 leaves a 225 px shade. Work
	 * is posted to the handler, so this may be called from any thread.
	 */
	public void updateImageUploadRate(final MsgG msg) {
		if (msg.status != 16) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					ViewHolder2Message vh = getViewHolder2Message(msg.i);
					if (vh != null) {
						L.debug("dev : message img update, msg.i : {}, msg.time : {}, updateUploadRate : {}",
								msg.i, msg.time, msg.rate);
						vh.imgRCLayout.setVisibility(View.VISIBLE);
						// rate is a fraction; 0.456 shows as 46%.
						int rate = Math.round(msg.rate * 100);
						vh.imgRate.setText(rate + "%");

						BitmapData bd = mImageLoader.getBitmapFromMemoryCache(msg.i);
						if (bd != null) {
							int showHeight = bd.getBitmap().getHeight()
									- Math.round(bd.getBitmap().getHeight() * msg.rate);
							if (-1 < showHeight || showHeight <= bd.getHeight()) {
								LayoutParams lp = vh.imgShade.getLayoutParams();
								lp.height = showHeight;
								vh.imgShade.setLayoutParams(lp);
							}
						}

					}
				}
			});
		}
	}

	private void updateStatus(android.widget.ImageView statusIV, ProgressBar progress, int status) {
		switch (status) {
		case 8:
			statusIV.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			break;
		case 32:
			statusIV.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			break;
		default:
			statusIV.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Skips posting when the bar already shows that percent. The bar itself is changed only
	 * through the handler.
	 */
	public void updateFileUploadRate(final MsgG msg) {
		ViewHolder2Message vh = getViewHolder2Message(msg.i);
		if (vh != null) {
			vh.fileProgress.setVisibility(View.VISIBLE);
			int rate = Math.round(msg.rate * 100);
			if (vh.fileProgress.getProgress() != rate) {
				Message message = Message.obtain();
				message.what = UPDATE_PROGRESS;
				message.arg1 = rate;
				message.obj = vh.fileProgress;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * opt carries the target status, 4 for agree and 2 for refuse, as sent by doReqFriendship. The
	 * token is masked in the log line.
	 */
	public void requestFriendship(String oid, int status) {
		createProgressDialog();
		List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
		args.add(new BasicNameValuePair("token", AppUserData.getToken()));
		args.add(new BasicNameValuePair("oid", oid));
		args.add(new BasicNameValuePair("opt", "" + status));

		L.debug("dev : requestFriendship url : {}?token=***&oid={}&opt={}",
				UrlConfig.getReqFriendshipUrl(), oid, status);

		H.doGet(UrlConfig.getReqFriendshipUrl(), args, requestFriendshipCallBack);
	}

	private void initMessageItemListener(ViewHolder2Message vh) {
		vh.contentLayout.setOnClickListener(onMsgItemClickListener);
		vh.courseRecommendLayout.setOnClickListener(onMsgItemClickListener);
		vh.status.setOnClickListener(onMsgItemClickListener);
	}

	private void doMessageItemClick(View v, MsgG msg, int viewType) {
		if (msg.t == 2 || msg.t == 3) {
			FInfo fInfo = getFInfo(msg);
			if (fInfo != null) {
				if (msg.t == 3) {
					mCurrentFileName = fInfo.getName();
					// For a received file not yet cached, this asks to download unless it is
					// already queued. It returns without opening the dialog either way.
					if (viewType == IT_OTHER) {
						mCurrentFilePath = IMFileUtils.getFileCachePath(fInfo.getUrl());
						if (TextUtils.isEmpty(mCurrentFilePath)) {
							if (!mIMRequestManager.isExistDownloadQueue(msg.i)) {
								mToDownloadMsg = msg;
								mToDownloadUrl = fInfo.getUrl();
								mToDownLoadDialog.show();
							}

							return;
						}
					} else {
						mCurrentFilePath = fInfo.getPath();
					}
					L.debug(
							"dev : message file click, msg.i : {}, msg.status : {}, msgOwner : {}, fInfo.path : {}, fInfo.url : {}, file.name : {}, file.mimeType : {}",
							msg.i,
							msg.status,
							viewType == IT_MY ? "me" : "other",
							mCurrentFilePath,
							fInfo.getUrl(),
							mCurrentFileName,
							IMFileUtils.getMimeType(mCurrentFileName));
					initDialogForMessage(v, msg.t);
				} else if (msg.t == 2) {
					traversePhotoPaths(msg.i);
					L.debug(
							"dev : message img click, msg.i : {}, msg.status : {}, msgOwner : {}, path : {}, fInfo.url : {}, file.name : {}",
							msg.i,
							msg.status,
							viewType == IT_MY ? "me" : "other",
							viewType == IT_MY ? fInfo.getPath() : IMFileUtils.getFileCachePath(fInfo.getUrl()),
							fInfo.getUrl(),
							fInfo.getName());
					IMFileUtils.openPhotoGallery(ctx, mPaths, mSelectNowIndex);
				}
			}
		}
	}

	/**
	 * Collects a path for every type 2 message in list order so the gallery can page through all
	 * of them. A received image with no cached thumbnail adds null to keep positions aligned. If
	 * the selected id is not found, the gallery opens at 0.
	 */
	private void traversePhotoPaths(String selectIdNow) {
		int index = 0;
		ArrayList<String> paths = new ArrayList<String>();
		for (Object msg : mss) {
			if (msg instanceof MsgG) {
				MsgG m = (MsgG) msg;
				if (m.t == 2) {
					int type = getItemViewTypeByObject(msg);
					FInfo fInfo = getFInfo(m);
					if (fInfo != null) {
						if (type == IT_MY) {
							paths.add(fInfo.getPath());
						} else if (type == IT_OTHER) {
							String path = IMFileUtils.getThumbailImgCachePath(fInfo.getUrl());
							if (path != null) {
								paths.add(path);
							} else {
								paths.add(null);
							}
						}
						if (m.i.equals(selectIdNow)) {
							index = paths.size() - 1;
						}
					}

				}
			}

		}
		mSelectNowIndex = index;
		if (mPaths != null) {
			mPaths.clear();
		}
		mPaths = paths;

	}

	private void doReqFriendship(View v) {
		Button tv = (Button) v;
		ViewHolder2ITNotify vh = (ViewHolder2ITNotify) v.getTag(R.id.msl_chat_item_itnotify_content_layout);
		ITNotify notify = null;

		if (vh != null) {
			notify = getITNotify(vh.msg);
		}

		if (tv != null && notify != null && notify.getReq() != null) {
			mITNotifyClickNow = v;
			// Dispatch is by button label, so these strings must match the labels set in
			// showITNotify. The chosen status is kept in mITNotifyReqStatusNow before the request
			// so the callback can apply it.
			if ("同意".equals(tv.getText())) { // 同意
				mITNotifyReqStatusNow = 4;
				requestFriendship(notify.getReq().getOid(), 4);
			} else if ("拒绝".equals(tv.getText())) { // 拒绝
				mITNotifyReqStatusNow = 2;
				requestFriendship(notify.getReq().getOid(), 2);
			} else if ("发送消息".equals(tv.getText())) { // 发送消息
				createProgressDialog();
				// The progress dialog is hidden when the chat starter reports done.
				MslChatAtyStarter mcas = new MslChatAtyStarter(ctx) {

					@Override
					public void onDone(int code, Object args) {
						super.onDone(code, args);
						hideProgressDialog();
					}

				};
				// Opens a chat with the other party of the request.
				if (this.mine.id_g.equals(notify.getReq().getL())) {
					IM.startChat(ctx, notify.getReq().getR(), mcas);
				} else {
					IM.startChat(ctx, notify.getReq().getL(), mcas);
				}
			}
		}
	}

	/**
	 * Types 0, 2 and anything else use the text dialog; only files (3) use the file dialog with
	 * the open listener. The dialog is placed at the clicked view's screen position.
	 */
	private void initDialogForMessage(View v, int msgType) {
		DialogForMessage dialog;
		switch (msgType) {
		case 2:
			dialog = mDialogForTextMessage;
			break;
		case 0:
			dialog = mDialogForTextMessage;
			break;
		case 3:
			dialog = mDialogForFileMessage;
			L.debug("dev : onItemClick, filePath : {}, fileName : {}", this.mCurrentFilePath,
					this.mCurrentFileName);
			dialog.setFileOpenClickListener(onFileOpenClickListener);
			break;
		default:
			dialog = mDialogForTextMessage;
			break;
		}

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		dialog.setLocation(ctx, location);
		dialog.show();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading only when idle avoids starting decode tasks for every row flung past.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			loadData(mFirstVisibleItem, mVisibleItemCount);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// On the first callback with visible rows, this loads the bottom visibleItemCount rows
		// instead of the reported range. Later loads wait for the scroll to go idle.
		if (isFirstEnter && visibleItemCount > 0) {
			loadData(totalItemCount - visibleItemCount, visibleItemCount);
			isFirstEnter = false;
		}
	}

	/**
	 * Walks from the last visible row up to mInvisibleItemCount rows above the first visible one.
	 * With first 10 and count 5, i runs from 14 down to 6. The bounds are part of the loop
	 * condition, so a start index at or past mss.size() ends the loop at once rather than
	 * skipping. Time rows are passed over.
	 */
	private void loadData(int firstVisibleItem, int visibleItemCount) {
		try {
			for (int i = firstVisibleItem + visibleItemCount - 1; i >= firstVisibleItem
					- mInvisibleItemCount && i >= 0 && i < mss.size(); i--) {
				if (mss.get(i) instanceof String) {
					continue;
				}
				final MsgG msg = (MsgG) mss.get(i);
				int type = getItemViewType(i);

				switch (msg.t) {
				case 2:
					loadImgByThread(msg, type);
					break;
				case 3:
					loadFileByThread(msg, type);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadImgByThread(final MsgG msg, final int type) {
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				MslChatAdapter2.this.loadImg(msg, type);
			}

		});
	}

	private void loadFileByThread(final MsgG msg, final int type) {
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				MslChatAdapter2.this.loadFile(msg, type);
			}

		});
	}

	/**
	 * Own images come from the local path, falling back to the url when the file is gone. Received
	 * ones come from the thumbnail cache or a download.
	 */
	private void loadImg(MsgG msg, int type) {
		final FInfo fInfo = getFInfo(msg);
		if (fInfo != null) {
			final BitmapData bd = mImageLoader.getBitmapFromMemoryCache(msg.i);
			if (bd == null || bd.getBitmap() == null) {
				if (type == IT_MY) {
					loadBitmapByPath(msg.i, fInfo.getPath(), fInfo.getUrl());
				} else {
					loadBitmapByUrl(msg.i, fInfo.getUrl());
				}
			} else {
				setBitmapWithTag(msg.i, bd.getBitmap());
			}
		}
	}

	/**
	 * Image files get a 150 by 150 thumbnail, read from the local path for own files or the cache
	 * path for received ones, and cached under msg.i. Other files get a type icon. The result is
	 * applied to the row on the handler, if the row is visible.
	 */
	private void loadFile(final MsgG msg, int type) {
		final FInfo fInfo = getFInfo(msg);
		final String key = msg.i;
		Bitmap bitmap = null;
		Drawable drawable = null;
		if (fInfo != null) {
			String path;
			if (type == IT_MY) {
				path = fInfo.getPath();
			} else {
				path = IMFileUtils.getFileCachePath(fInfo.getUrl());
			}
			String fileType = IMFileUtils.getMimeType(fInfo.getName());
			if (fileType != null && fileType.contains("image")) {
				if (TextUtils.isEmpty(path)) {
					drawable = mDefaultDrawable;
				} else {
					BitmapData bd = mImageLoader.getBitmapFromMemoryCache(key);
					if (bd != null && bd.getBitmap() != null) {
						bitmap = bd.getBitmap();
					} else {
						bd = ImageLoader.decodeSampledBitmapFromPath(path, 150, 150);
						if (bd != null && bd.getBitmap() != null) {
							mImageLoader.addBitmapToMemoryCache(key, bd);
							bitmap = bd.getBitmap();
						} else {
							drawable = mDefaultDrawable;
						}
					}
				}

			} else {
				drawable = IMFileUtils.getFileDrawable(ctx.getResources(), fileType);
			}

			final Bitmap fileBitmap = bitmap;
			final Drawable fileDrawable = drawable;
			handler.post(new Runnable() {

				@Override
				public void run() {
					ViewHolder2Message vh = getViewHolder2Message(key);
					if (vh != null) {
						if (fileBitmap != null) {
							vh.fileIcon.setImageBitmap(fileBitmap);
						} else if (fileDrawable != null) {
							vh.fileIcon.setImageDrawable(fileDrawable);
						}
					}
				}
			});
		}

	}

	private void loadBitmapByPath(String key, String path, String url) {
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			saveBitmapByKey(key, path);
		} else if (url != null) {
			downloadBitmap(key, url);
		}
	}

	private void loadBitmapByUrl(String key, String url) {
		String path = IMFileUtils.getThumbailImgCachePath(url);
		if (path == null) {
			downloadBitmap(key, url);
		} else {
			saveBitmapByKey(key, path);
		}
	}

	/**
	 * The callback's data is used as the local path of the fetched thumbnail. Errors are ignored,
	 * so the row keeps the default drawable.
	 */
	private void downloadBitmap(final String key, String url) {
		String thumbailUrl = IMFileUtils.getThumbailImgUrl(url);
		H.doGet(ctx, thumbailUrl, Args.A("_hc_", "I"),
				new HCacheCallback() {

					@Override
					public void onSuccess(CBase c, HResp res, String data) throws Exception {
						saveBitmapByKey(key, data);
					}

					@Override
					public void onError(CBase c, String cache, Throwable err) throws Exception {
					}

				});
	}

	/**
	 * Decodes within maxWidth by maxHeight, swaps in a rounded-corner copy (radius 40), recycles
	 * the decoded original, and caches the result under key. The row is updated on the handler,
	 * and a failed decode shows the default drawable. Can run on a pool thread.
	 */
	private Bitmap saveBitmapByKey(final String key, String path) {
		Bitmap bitmap = null;
		final BitmapData bd = ImageLoader.decodeSampledBitmapFromPath(path, maxWidth, maxHeight);
		if (bd == null || bd.getBitmap() == null) {
			setBitmapWithTag(key, null);
		} else {
			Bitmap temp = bd.getBitmap();
			Bitmap roundedBitmap = Util.toRoundCorner(temp, 40);
			bd.setBitmap(roundedBitmap);
			temp.recycle();
			System.gc();

			mImageLoader.addBitmapToMemoryCache(key, bd);
			setBitmapWithTag(key, bd.getBitmap());
			bitmap = bd.getBitmap();
		}
		return bitmap;

	}

	private void setBitmapWithTag(final String key, final Bitmap bitmap) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				ViewHolder2Message vh = getViewHolder2Message(key);
				if (vh != null) {
					if (bitmap == null) {
						vh.photo.setImageDrawable(mDefaultDrawable);
					} else {
						vh.photo.setImageBitmap(bitmap);
					}
				}
			}
		});
	}

	/**
	 * msgs is inserted from its end so its order is kept at the head. The previous first entry is
	 * remembered so the list stays near it instead of jumping to the top. Selection goes to the
	 * entry just above it.
	 */
	public void addHead(List<MsgG> msgs) {
		if (msgs != null && msgs.size() != 0) {
			Object o;
			if (mss == null || mss.size() == 0) {
				o = null;
			} else {
				o = mss.get(0);
			}
			for (int i = msgs.size() - 1; i >= 0; i--) {
				addMessageFromHead(msgs.get(i));
			}
			notifyDataSetChanged();

			if (o != null) {
				int index = mss.indexOf(o) - 1;
				if (index >= 0 && index <= mss.size()) {
					lv.setSelection(index);
				}
			}
		}
	}

	/**
	 * With tob, the list scrolls down and the unread count is cleared. Otherwise the new messages
	 * are counted as unread on a pool thread, and getView removes them again as their rows are
	 * drawn.
	 */
	public void addFoot(List<MsgG> msgs, boolean tob, boolean isUpdateUnRead) {
		if (msgs == null || msgs.size() == 0) {
			return;
		}
		for (MsgG msg : msgs) {
			addMessageFromFoot(msg);
		}
		if (tob) {
			isToBottom = true;
			toBottom();
		} else {
			isToBottom = false;
			if (isUpdateUnRead) {
				addUnReadMsgByThread(msgs);
			}
		}
		notifyDataSetChanged();
	}

	public void addFoot(List<MsgG> msgs, boolean tob) {
		addFoot(msgs, tob, true);
	}

	public void addFoot(List<MsgG> msgs) {
		// Bottom is judged before the new messages are appended.
		addFoot(msgs, lv.getLastVisiblePosition() == (this.mss.size() - 1));
	}

	/**
	 * A non-empty data list is used directly as mss, not copied. first and last are not reset, so
	 * later separators still compare with the old times.
	 */
	public void refresh(List<Object> data) {
		if (data != null && data.size() != 0) {
			this.mss = data;
		} else {
			this.mss.clear();
		}
		notifyDataSetChanged();
	}

	private void addUnReadMsgByThread(final List<MsgG> msgs) {
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				synchronized (unReadMsgs) {
					addUnReadMsg(msgs);
				}
			}

		});
	}

	private void removeUnReadMsgByThread(final Object obj) {
		if (isMsg(obj)) {
			ThreadPoolUtils.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					synchronized (unReadMsgs) {
						removeUnReadMsg((MsgG) obj);
					}
				}

			});
		}
	}

	private boolean isMsg(Object obj) {
		if (obj instanceof MsgG) {
			return true;
		}
		return false;
	}

	/**
	 * isUpdate is read before adding. Once more than 99 are held the badge already shows 99+, so
	 * nothing is reposted. For example, 99 held plus 3 new posts an update that shows 99+.
	 */
	private void addUnReadMsg(List<MsgG> msgs) {
		boolean isUpdate = unReadMsgs.size() > 99 ? false : true;
		unReadMsgs.addAll(msgs);
		if (isUpdate) {
			updateUnReadMsgCount();
		}
	}

	private void removeUnReadMsg(MsgG msg) {
		int index = getSameMsg(unReadMsgs, msg);
		if (index != -1) {
			unReadMsgs.remove(index);
			updateUnReadMsgCount();
		}
	}

	private void clearUnReadMsg() {
		unReadMsgs.clear();
		updateUnReadMsgCount();
	}

	private void updateUnReadMsgCount() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				TextView tv = mMCACallBack.getUnReadMsgCountView();
				// Zero hides the badge, 1 to 99 shows the number, and 100 or more shows 99+.
				if (unReadMsgs.size() == 0) {
					tv.setVisibility(View.GONE);
				} else if (unReadMsgs.size() < 100) {
					tv.setText("" + unReadMsgs.size());
					tv.setVisibility(View.VISIBLE);
				} else {
					tv.setText("99+");
					tv.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public MsgG getFirstMsg() {
		MsgG g = null;
		for (Object obj : this.mss) {
			if (obj instanceof MsgG) {
				g = (MsgG) obj;
				break;
			}
		}
		return g;
	}

	public MsgG getLastMsg() {
		MsgG g = null;
		for (int i = this.mss.size() - 1; i >= 0; i--) {
			if (this.mss.get(i) instanceof MsgG) {
				g = (MsgG) this.mss.get(i);
				break;
			}
		}
		return g;
	}

	public long getLastMsgId() {
		MsgG msg = getLastMsg();
		return msg == null ? 0L : msg.idx;
	}

	public long getFirstMsgId() {
		MsgG msg = getFirstMsg();
		return msg == null ? 0L : msg.idx;
	}

	/**
	 * tob is read before anything is added. A message whose i is already present replaces that
	 * entry, and its visible row is redrawn in place without notifyDataSetChanged. A new one is
	 * appended, and the list scrolls down when already at the bottom or when the current user sent
	 * it.
	 */
	public void add(MsgG mg) {
		boolean tob = (lv.getLastVisiblePosition() == (this.mss.size() - 1)) ? true : false;
		boolean isMine = false;
		int index = getSameMsg(mg);
		if (-1 < index && index < this.mss.size()) {
			this.mss.set(index, mg);
			int type = getItemViewTypeByObject(mg);
			switch (type) {
			case IT_MY:
			case IT_OTHER:
				// 找到消息对应的ViewHolder
				ViewHolder2Message vh = getViewHolder2Message(mg.i);
				if (vh != null) {
					try {
						showContent(vh, mg, type);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case IT_NOTIFY:
				ViewHolder2ITNotify vh2 = getViewHolder2ITNotify(mg.i);
				if (vh2 != null) {
					try {
						showITNotify(vh2, mg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case SRV_NOTIFY:
				break;
			}
		} else {
			int type = getItemViewTypeByObject(mg);
			isMine = (type == IT_MY);
			addMessageFromFoot(mg);
			if (tob || isMine) {
				toBottom();
			}
			notifyDataSetChanged();
		}
	}

	private void addMessageFromHead(MsgG mg) {
		this.mss.add(0, mg);
		// The head check compares with the oldest separator time kept in first, not with the
		// neighbouring message. A separator goes above a message only when it is more than a
		// minute older than that separator. While first is still Long.MAX_VALUE, any message gets
		// one.
		if ((this.first - mg.time) > VALUE_INTERVAL_TIME) {
			this.first = mg.time;
			this.mss.add(0, Utils.tmsg(first, true));
		}
	}

	private void addMessageFromFoot(MsgG mg) {
		// last starts at 0, so the first appended message always gets a separator unless its time
		// is within the first minute of the epoch. The gap is measured from the last separator,
		// not from the last message. Example: messages at 10:00:00, 10:00:59 and 10:01:01 get
		// separators before the first and the third only.
		if (mg.time - this.last > VALUE_INTERVAL_TIME) {
			if (!hasGetFirstTimeValue) {
				hasGetFirstTimeValue = true;
				this.first = mg.time;
			}

			this.last = mg.time;
			this.mss.add(Utils.tmsg(last, true));
		}
		this.mss.add(mg);
	}

	/**
	 * Posted so the selection applies after the list has laid out the new rows.
	 */
	public void toBottom() {
		clearUnReadMsg();
		lv.post(new Runnable() {

			@Override
			public void run() {
				lv.setSelection(lv.getCount() - 1);
			}
		});
	}

	/**
	 * Only JsonSyntaxException is caught, giving null. A null msg.c or any other failure reaches
	 * the caller.
	 */
	private FInfo getFInfo(MsgG msg) {
		FInfo info = null;
		try {
			String c = new String(msg.c);
			info = FInfo.fromJson(c);
		} catch (JsonSyntaxException jse) {
			jse.printStackTrace();
		}
		return info;
	}

	private ITNotify getITNotify(MsgG msg) {
		ITNotify notify = null;
		try {
			String c = new String(msg.c);
			notify = new Gson().fromJson(c, ITNotify.class);
		} catch (JsonSyntaxException jse) {
			jse.printStackTrace();
		}
		return notify;
	}

	/**
	 * 获取相同的消息的编号，没有时返回-1
	 */
	private int getSameMsg(List<MsgG> msgs, MsgG mg) {
		int i = 0;
		try {
			while (i < msgs.size()) {
				MsgG m = msgs.get(i);
				if (m.i.equals(mg.i)) {
					return i;
				}
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 获取相同的消息的编号，没有时返回-1
	 */
	private int getSameMsg(MsgG mg) {
		int i = 0;
		try {
			while (i < this.mss.size()) {
				if (this.mss.get(i) instanceof MsgG) {
					MsgG m = (MsgG) this.mss.get(i);
					if (m.i.equals(mg.i)) {
						return i;
					}
				}
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Finds only rows currently attached to the list. It returns null when the message is off
	 * screen, so background updates for such messages are dropped and picked up on the next
	 * getView.
	 */
	private ViewHolder2Message getViewHolder2Message(String key) {
		View v = lv.findViewWithTag(key);
		if (v != null) {
			Object obj = v.getTag(R.id.msl_chat_item_msg_content_layout);
			if (obj instanceof ViewHolder2Message) {
				return (ViewHolder2Message) obj;
			}
		}
		return null;
	}

	private ViewHolder2ITNotify getViewHolder2ITNotify(String key) {
		View v = lv.findViewWithTag(key);
		return getViewHolder2ITNotifyByView(v);
	}

	private ViewHolder2ITNotify getViewHolder2ITNotifyByView(View v) {
		if (v != null) {
			Object obj = v.getTag(R.id.msl_chat_item_itnotify_content_layout);
			if (obj instanceof ViewHolder2ITNotify) {
				return (ViewHolder2ITNotify) obj;
			}
		}
		return null;
	}

	private boolean isMsgRecord = false;

	public boolean isMsgRecord() {
		return isMsgRecord;
	}

	public void setIsMsgRecord(boolean isMsgRecord) {
		this.isMsgRecord = isMsgRecord;
	}

	public void setImSrv(ImSrv imSrv) {
		this.ims = imSrv;
	}

	/**
	 * 待重新发送的消息的i
	 */
	private String mSendAgainId;

	/**
	 * Builds a new dialog object on each call; hideProgressDialog dismisses only the latest one.
	 */
	private void createProgressDialog() {
		loadingDialog = new LoadingDialog(ctx, "加载中，请稍候...", true);
	}

	private void hideProgressDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

}
