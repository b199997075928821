/*
 * Shows one action button for one experiment bean and drives that experiment through buying or
 * joining, fetching a download URL, downloading, MD5 checking, unzipping and opening. getStatus
 * works out the current step from the bean's action status, files on disk and the download record
 * kept by D. initViewData turns that step into a label or a progress bar, and onClick turns the
 * same step into an action. After bind registers the view with HandleMsg, the marked $...$ methods
 * receive download, checksum, unzip and payment results. The steps chain through the bean's action
 * status: a finished download sets MD5, a passed check sets ZIP, and the unzip result resets it to
 * DEFAULT.
 */
package com.dy.aikexue.csdk.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;

import com.aldeza.file.bean.Info;
import com.aldeza.file.helper.D;
import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.ObjectValueUtil;
import com.dy.aikexue.csdk.R;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.csdk.bean.JoinExam;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.util.InternetUtil;
import com.dy.aikexue.csdk.util.L;
import com.dy.aikexue.csdk.util.MD5Util;
import com.dy.aikexue.csdk.util.ZipUtil;
import com.dy.aikexue.csdk.util.exam.ExamDownloadUrlUtil;
import com.dy.aikexue.csdk.util.exam.ExamFileUtil;
import com.dy.aikexue.csdk.util.exam.ExamVersionUtil;
import com.dy.aikexue.csdk.util.exam.common.CommonPackageHelper;
import com.dy.aikexue.csdk.util.exam.common.CommonVersionUtil;
import com.dy.aikexue.csdk.view.dialog.ExamDetailDialog;

/**
 * 实验下载view
 */
public class AKXExamDownloadView extends FrameLayout implements View.OnClickListener{

	/**
	 * Step codes computed by getStatus and read by initViewData and onClick; they are separate
	 * from the ExamBean ACTION_STATUS values and the Info download statuses.
	 */
	private static final int STATUS_OPEN = 1;   //打开实验
	private static final int STATUS_DOWNLOAD = 2;  //下载实验
	private static final int STATUS_UPDATE = 3; //更新
	private static final int STATUS_BUY = 4;  //购买
	private static final int STATUS_PAUSE = 5;  //下载暂停
	private static final int STATUS_ZIP = 6;  //解压
	private static final int STATUS_LOADING = 7;  //正在请求数据
	private static final int STATUS_MD5 = 8;  //md5校验
	private static final int STATUS_LOOK = 9;  //查看选课列表
	private static final int STATUS_LINK=10;  //正在连接
	private static final int STATUS_QUEUE=11;  //正在队列


	/**
	 * Static, so the flag is shared by every instance for the life of the process, not kept per
	 * view.
	 */
	private static boolean isShowBindDialog;   //是否显示了绑定窗口

	/**
	 * Used by every applyDefault and applyProgress call; setThemeColor only stores new colours,
	 * which show on the next redraw.
	 */
	private int mThemeColor = 0xffffffff; // 主题色
	/**
	 * Read from resources during field initialisation, which runs before the constructor calls
	 * initView.
	 */
	private int mTextColor = getResources().getColor(R.color.common_colorAccent);//文本颜色

	private ProgressBar mProgressView;  //异步请求
	private AKXActionProgressView mActionView; //实验按钮控件
	private View mRootView; //根布局
	private ExamBean mExamBean; //实验实体类
	private ExamDetailDialog mExamDetailDialog; //实验信息弹窗
	/**
	 * Only tracks bind and unBind calls; the marked methods below receive posts only while this
	 * view is registered with HandleMsg.
	 */
	private boolean mIsBind;  //是否是绑定
	/**
	 * True by default: a buy tap then opens the detail dialog and the label is the plain buy text;
	 * false shows the price and buys or joins directly.
	 */
	private boolean mIsShowDetail=true;  //是否显示详情

	public AKXExamDownloadView(Context context) {
		this(context, null);
	}

	public AKXExamDownloadView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * 绑定
	 */
	public void bind(){
		L.e("bind");
		// Registers this view so the @Mark methods get called; unBind must undo it to stop
		// delivery.
		HandleMsg.bind(this);
		mIsBind=true;
	}

	/**
	 * 解绑
	 */
	public void unBind(){
		L.e("unBind");
		HandleMsg.unbind(this);
		mIsBind=false;
	}

	/**
	 * 是否绑定
	 * @return
	 */
	public boolean isBind(){
		return mIsBind;
	}


	/**
	 * 初始化View
	 */
	private void initView() {
		// Inflated without a parent, so the layout's root layout params are not applied; the root
		// is then added as this frame's only child.
		mRootView = LayoutInflater.from(getContext()).inflate(R.layout.commom_exam_download_view_layout, null, false);
		addView(mRootView);
		mProgressView = (ProgressBar) mRootView.findViewById(R.id.progress);
		mActionView = (AKXActionProgressView) mRootView.findViewById(R.id.actionView);
		// Clicks are handled on the whole frame, not on the action view.
		setOnClickListener(this);
	}

	public void setData(ExamBean examBean) {
		// Resets to the button before the new bean is set, so a spinner left over from the
		// previous bean is hidden.
		showBt();
		this.mExamBean=examBean;
		initViewData();
	}


	private void initViewData() {
		int status = getStatus();
		L.e("status:"+status);
		// The button is made visible first so that the LOADING case can switch back to the
		// spinner.
		showBt();
		switch (status){
			case STATUS_ZIP:
				mActionView.applyDefault("安装中", mThemeColor, mTextColor);
				break;
			case STATUS_MD5:
				mActionView.applyDefault("校验中", mThemeColor, mTextColor);
				break;
			case STATUS_LOADING:
				showLoading();
				break;
			case STATUS_BUY:
				// The label uses getBuyRealPrice, while actionBuy chooses between free and paid
				// with getPrice.
				float price = mExamBean.getBuyRealPrice();
				if (price <= 0){
					mActionView.applyDefault("下载" , mThemeColor, mTextColor);
				}else{
					if (mIsShowDetail){
						mActionView.applyDefault(getResources().getString(R.string.common_buy) , mThemeColor, mTextColor);
					}else{
						// For example a price of 9.5 formats as "9.50" and is put into the
						// common_buy_price string.
						String priceText = String.format(getResources().getString(R.string.common_buy_price), String.format("%.2f", price));
						mActionView.applyDefault(priceText , mThemeColor, mTextColor);
					}
				}
				break;
			case STATUS_UPDATE:
				mActionView.applyDefault("更新" , mThemeColor, mTextColor);
				break;
			case STATUS_LINK:
				mActionView.applyDefault("链接中" , mThemeColor, mTextColor);
				break;
			case STATUS_OPEN:
				mActionView.applyDefault("打开" , mThemeColor, mTextColor);
				break;
			case STATUS_DOWNLOAD:
				//这个需要再判断
				if (mExamBean.getUrl()!=null){
					Info info = D.getInfo(mExamBean.getUrl());
					// && binds tighter than ||, so this holds when a record exists and either has
					// progress above 0 or is running; without a record the plain download label
					// shows.
					if (info!=null&&info.getProgress()>0||(info!=null&&info.isProgress())){
						setProgressInfo();
					}else{
						mActionView.applyDefault("下载" , mThemeColor, mTextColor);
					}
				}else{
					mActionView.applyDefault("下载" , mThemeColor, mTextColor);
				}
				break;
			case STATUS_QUEUE:
				mActionView.applyDefault("队列中" , mThemeColor, mTextColor);
				break;
			case STATUS_PAUSE:
				setProgressInfo();
				break;
			case STATUS_LOOK:
				mActionView.applyDefault("查看" , mThemeColor, mTextColor);
				break;
		}
	}

	/**
	 * 设置主题色
	 * @param themeColor
	 * @param textColor
	 */
	public void setThemeColor(int themeColor, int textColor) {
		this.mThemeColor = themeColor;
		this.mTextColor = textColor;
	}

	/**
	 * 显示下载进度或暂停状态
	 */
	private void setProgressInfo(){
		Info info = D.getInfo(mExamBean.getUrl());
		if (info != null) {
			long total = info.getLength();
			long cur = info.getProgress();
			// For example 25 of 100 bytes gives 0.25; the last argument to applyProgress is 1
			// while running and 2 while paused.
			float progress = cur / (total * 1.0f);
			if (info.isProgress()) {
				//正在下载
				mActionView.applyProgress(info.formatSpeedText(), progress, mThemeColor , 1);
			} else {
				//下载暂停
				if (info.getStatus() == Info.STATUS_PAUSE){
					mActionView.applyProgress("暂停", progress, mThemeColor , 2);
				}else{
					// A record that is neither running nor paused, such as a failed one, shows the
					// plain download label.
					mActionView.applyDefault("下载" , mThemeColor, mTextColor);
				}
			}
		}else{
			mActionView.applyDefault("下载" , mThemeColor, mTextColor);
		}
	}

	@Override
	public void onClick(View v) {
		if (mExamBean!=null){
			// The step is worked out again at tap time, so the action matches the current state
			// and not the last drawn label; ZIP, MD5, LOADING, LINK and QUEUE have no case, so
			// taps do nothing then.
			int status = getStatus();
			mExamBean.getPrice();
			switch (status){
				case STATUS_OPEN:
					//打开
					openExam();
					break;
				case STATUS_LOOK:
					//查看实验
					try {
						// The detail screen is looked up by class name; if it can't be found, a
						// snack bar is shown instead.
						Intent intent=new Intent(getContext(), Class.forName("com.dy.aikexue.src.module.detail.activity.ExamDetailActivity"));
						intent.putExtra("exam",mExamBean);
						getContext().startActivity(intent);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						showSnackBar("获取数据失败");
					}
					break;
				case STATUS_DOWNLOAD:
				// An update takes the same path as a first download and fetches the whole package
				// again.
				case STATUS_UPDATE:
					getsDownloadExamUrl();
					break;
				case STATUS_BUY:
					actionBuy(mExamBean);
					break;
				case STATUS_PAUSE:
					// getStatus picks PAUSE when the record's status is Info.STATUS_PROGRESS, so
					// this tap stops a running download.
					D.stopDownload(mExamBean.getUrl());
					break;
			}
		}
	}

	/**
	 * 打开实验
	 */
	private void openExam() {
		// The experiment can only start once the shared common environment is stored locally;
		// until then the tap either reports that setup is under way, starts the environment
		// download on Wi-Fi, or posts a mark for another handler when not on Wi-Fi.
		boolean is = CommonVersionUtil.isLocalCommon(getContext());
		if (!is){
			//判断是否在通信
			boolean isCommunicating = CommonPackageHelper.getInstance().isCommunicating();
			if (isCommunicating){
				showSnackBar("正在初始化游戏环境");
			}else{
				//判断是否是wifi
				boolean isWifi = InternetUtil.isWifi(getContext());
				if (isWifi){
					showSnackBar("下载游戏环境开始，请稍后...");
					CommonPackageHelper.getInstance().authLocal(true ,false);
				}else{
					HandleMsg.handleMark("netSelectDonwload2017.9.21");
				}
			}
		}else{
			try {
				Class<?> aClass = Class.forName("com.dy.aikexue.src.cocos.AbsCocosActivity");
				Intent intent=new Intent(getContext(), aClass);
				// CourseId is always the same fixed value; the experiment is identified by its
				// abbreviated title and the two folder paths.
				intent.putExtra("CourseId","123");
				intent.putExtra("ExperimentId",mExamBean.getAbbrTitle());
				intent.putExtra("CommonFolder",ExamFileUtil.getCommonPath(getContext()));
				intent.putExtra("ExpFolder",ExamFileUtil.getExamPath(getContext(),mExamBean.getAbbrTitle()));
				getContext().startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				showSnackBar("获取游戏资源失败");
			}
		}
	}

	/**
	 * 设置显示正文
	 * @param isShowDetail
	 */
	public void setIsShowDetail(boolean isShowDetail){
		this.mIsShowDetail=isShowDetail;
	}

	/**
	 * 关于购买方面的操作
	 * @param examBean
	 */
	private void actionBuy(ExamBean examBean) {
		if (examBean!=null){
			float price = examBean.getPrice();
			// With detail on, every buy tap opens the dialog whatever the price.
			if (mIsShowDetail){
				if (mExamDetailDialog==null){
					mExamDetailDialog = new ExamDetailDialog(getContext());
				}
				mExamDetailDialog.setData(examBean);
				mExamDetailDialog.show();
			}else{
				if (price <= 0){
					//免费状态
					//去加入课程
					HttpDataGet<JoinExam> dataGet = AKXApiServer.api().joinExam(SSO.getToken(), examBean.get_id() , "" , "1");
					dataGet.register(new ObsJoinFree(examBean));
					dataGet.execute();
				}else{
					//收费状态
					if (SSO.getUsrData().isBindWx() || SSO.getUsrData().isBindPhone() || isShowBindDialog){
						//跳转到支付界面
						try {
							Intent intent=new Intent(getContext(), Class.forName("com.dy.aikexue.src.module.pay.activity.PayActivity"));
							intent.putExtra("data" , examBean);
							getContext().startActivity(intent);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}else{
						// Set before posting, so the bind prompt is shown at most once per process
						// across all instances.
						isShowBindDialog=true;
						//显示绑定界面
						HandleMsg.handleMark("showBindDialog2017.9.22");
					}
				}
			}
		}
	}

	/**
	 * 购买成功之后更新数据
	 * @param id
	 * @param isSuccess
	 */
	@Mark("PaySuccess2017.7.26")
	@SelectThread(ThreadMode.MAIN_THREAD)
	public void $buyExamSuccess$(String id,boolean isSuccess){
		// Every bound view gets this post; only the one whose bean id equals the paid id marks it
		// bought, redraws, and starts the download.
		if (id!=null&&mExamBean!=null&&!TextUtils.isEmpty(mExamBean.get_id())&&!TextUtils.isEmpty(id)&&isSuccess&&id.equals(mExamBean.get_id())){
			//如果是这个id的话
			//更新数据源
			mExamBean.setIsBuy(true);
			//去下载
			initViewData();
			getsDownloadExamUrl();
		}
	}

	/**
	 * 得到实验下载地址
	 */
	private void getsDownloadExamUrl() {
		// The URL cache is keyed by exam id; on a miss ObsGetExamUrl fetches it, caches it and
		// then downloads. startDownload itself checks the bean's getUrl, not this looked-up value.
		String url = ExamDownloadUrlUtil.getExamUrl(mExamBean.get_id());
		if (!TextUtils.isEmpty(url)){
			startDownload(mExamBean);
		}else{
			HttpDataGet<JoinExam> dataGet = AKXApiServer.api().getExamUrl(SSO.getToken(), mExamBean.get_id());
			dataGet.register(new ObsGetExamUrl(mExamBean));
			dataGet.execute();
		}
	}

	/**
	 * 开始下载
	 * @param exam
	 */
	private void startDownload(ExamBean exam) {
		if (exam!=null&&!TextUtils.isEmpty(exam.getUrl())){
			// The mark string is the one $downloadExam$ listens on, and mExamBean is passed as the
			// tag that comes back from info.getTab().
			D.download(exam.getUrl() , "downloadExam2017.9.15" , mExamBean);
		}
	}

	/**
	 * 接收实验包下载状态的广播
	 */
	@Mark("downloadExam2017.9.15")
	@SelectThread(ThreadMode.MAIN_THREAD)
	public void $downloadExam$(Info info){
		// Every bound view receives each update; the tagged bean's status is changed in every
		// case, but only the view whose abbreviated title matches redraws.
		L.e("status:$downloadExam$:"+info.getStatus());
		if (info.getTab()!=null){
			ExamBean exam = (ExamBean) info.getTab();
			String abbrTitle="";
			if (exam!=null&&exam.getAbbrTitle()!=null){
				abbrTitle = exam.getAbbrTitle();
			}

			String currentTitle="";
			if (mExamBean!=null&&mExamBean.getAbbrTitle()!=null){
				currentTitle = mExamBean.getAbbrTitle();
			}

			boolean is=false;
			if (abbrTitle!=null&&currentTitle!=null&&abbrTitle.equals(currentTitle)){
				is=true;
			}
			if (exam!=null&&!TextUtils.isEmpty(exam.getUrl())){
				long length = info.getLength();
				long progress = info.getProgress();
				// For example 50 of 200 bytes gives 0.25 for the progress bar.
				float pro = progress / (length * 1.0f);
				int status = info.getStatus();
				switch (status){
					case Info.STATUS_ERROR:  //下载失败
						exam.setActionStatus(ExamBean.ACTION_STATUS_DEFAULT);
						if (is){
							// Shows the message carried by the download record.
							showSnackBar(info.getInfo());
							initViewData();
						}
						break;
					case Info.STATUS_COMPLETE: //下载完成
						// The checksum runs next, and its result comes back through the md5 mark
						// to $md5$.
						exam.setActionStatus(ExamBean.ACTION_STATUS_MD5);
						//下载完成之后进行md5校验
						MD5Util.broadcastingEncodeFileByMd5(exam , info.getCompletePath());
						if (is){
							mExamBean.setActionStatus(ExamBean.ACTION_STATUS_MD5);
							initViewData();
						}
						break;
					case Info.STATUS_PAUSE: //暂停中
						if (is)	setProgressInfo();
						break;
					case Info.STATUS_CONNECTING: //连接中
						if (is) mActionView.applyDefault("连接中" , mThemeColor , mTextColor);
						break;
					case Info.STATUS_QUEUE: //队列中
						if (is) mActionView.applyDefault("队列中" , mThemeColor , mTextColor);
						break;
					// Any other status is drawn as running progress with the current speed text.
					default: //下载中
						if (is)	mActionView.applyProgress(info.formatSpeedText(), pro, mThemeColor , 1);
						break;
				}
			}
		}
	}


	/**
	 * 下载完成之后进行md5校验
	 * @param exam
	 * @param fileMd5
	 * @param filePath
	 */
	@Mark("md5 2017.9.18")
	@SelectThread(ThreadMode.MAIN_THREAD)
	public void $md5$(ExamBean exam,String fileMd5,String filePath){
		// When the bean has no expected MD5 the check is skipped and the file counts as valid; a
		// mismatch deletes the downloaded file and resets to DEFAULT so the button offers download
		// again.
		if (exam!=null){
			String abbrTitle="";
			if (exam.getAbbrTitle()!=null){
				abbrTitle = exam.getAbbrTitle();
			}

			String currentTitle="";
			if (mExamBean!=null&&mExamBean.getAbbrTitle()!=null){
				currentTitle = mExamBean.getAbbrTitle();
			}

			//进行校验之前是否是需要校验的
			if (!TextUtils.isEmpty(exam.getEquMd5())&&!exam.getEquMd5().equals(fileMd5)){
				//文件破损，需要重新下载
				//清空数据,删除文件
				D.deleteCompleteFile(exam.getUrl());
				exam.setActionStatus(ExamBean.ACTION_STATUS_DEFAULT);
				if (abbrTitle.equals(currentTitle)){
					mExamBean.setActionStatus(ExamBean.ACTION_STATUS_DEFAULT);
					initViewData();
				}
				// Shown by every bound view that receives the post, not only the matching one.
				showSnackBar("文件破损，请重新下载。");
			}else{
				exam.setActionStatus(ExamBean.ACTION_STATUS_ZIP);
				if (currentTitle!=null&&abbrTitle.equals(currentTitle)){
					mExamBean.setActionStatus(ExamBean.ACTION_STATUS_ZIP);
					initViewData();
				}
				if (exam.getVersion()!=null){
					exam.getVersion().getAndroid();
				}
				//校验成功，之后去解压
				ZipUtil.broadcastingUpExamZip(exam , filePath , ExamFileUtil.getExamPath(getContext(),exam.getAbbrTitle()),getContext());
			}
		}
	}

	@Mark("upExamZip2017.9.15")
	public void $upZip$(boolean isUnZipSuccess,ExamBean bean,String outPath){
		if (bean!=null){
			String abbrTitle="";
			if (bean!=null&&bean.getAbbrTitle()!=null){
				abbrTitle=bean.getAbbrTitle();
			}

			String currentTitle="";
			if (mExamBean!=null&&mExamBean.getAbbrTitle()!=null){
				currentTitle = mExamBean.getAbbrTitle();
			}

			// Reset to DEFAULT whether or not the unzip worked, so getStatus then reads the result
			// from disk, showing open when the files are in place.
			bean.setActionStatus(ExamBean.ACTION_STATUS_DEFAULT);
			if (!isUnZipSuccess){
				if (outPath!=null){
					// A failed unzip removes the partly written output folder.
					deleteDir(new File(outPath));
				}
				showSnackBar("安装失败，请重新下载。");
			}
			if (abbrTitle.equals(currentTitle)){
				mExamBean.setActionStatus(ExamBean.ACTION_STATUS_DEFAULT);
				initViewData();
			}
			// The downloaded archive is deleted in both cases, found through the URL cached for
			// this exam id.
			D.deleteCompleteFile(ExamDownloadUrlUtil.getExamUrl(bean.get_id()));
		}
	}

	/**
	 * 删除目录及其内容
	 * @param file
	 */
	private void deleteDir(File file){
		// Depth first: children are deleted before their folder, because File.delete fails on a
		// non-empty folder; listFiles returns null for a plain file, which ends the recursion.
		File[] children = file.listFiles();
		if (children!=null){
			for (File child : children){
				deleteDir(child);
			}
		}
		file.delete();
	}

	/**
	 * 获取数据状态
	 *
	 * 1.需要判断购买,
	 * 2.需要判断有没有链接--链接中
	 * 3.需要判断是否是本地---首次学习中，更新中
	 * 4.需要判断是否下载中---下载暂停
	 * 5.下载
	 *
	 * @return
	 */
	private int getStatus() {
		// Order matters: a running step (request, MD5 check, unzip) wins over everything
		// else. Otherwise the step is worked out again from the files on disk and the download
		// record. Returns -1 when there is no bean, which no switch here handles, so nothing
		// changes.
		int status=-1;
		if (mExamBean!=null){
			boolean isBuy = mExamBean.isBuy();
			String addrTitle = mExamBean.getAbbrTitle();
			int version=-1;
			if (mExamBean.getVersion()!=null){
				version=mExamBean.getVersion().getAndroid();
			}

			if (mExamBean.getActionStatus()==ExamBean.ACTION_STATUS_LOADING){
				status=STATUS_LOADING;  //从服务器获取数据，等待时间
			}else if (mExamBean.getActionStatus()==ExamBean.ACTION_STATUS_MD5){
				status=STATUS_MD5;
			}else if (mExamBean.getActionStatus()==ExamBean.ACTION_STATUS_ZIP){
				status=STATUS_ZIP;
			}else{
				// These checks are keyed by title, so a checksum or unzip still running is picked
				// up even when this bean's action status was DEFAULT.
				boolean isUnZip = ZipUtil.isExamUpZip(addrTitle);
				boolean isMd5 = MD5Util.isEncodeFileByMd5(addrTitle);
				if (isUnZip){
					status=STATUS_ZIP;
					mExamBean.setActionStatus(ExamBean.ACTION_STATUS_ZIP); //解压
				}else if (isMd5){
					status=STATUS_MD5;
					mExamBean.setActionStatus(ExamBean.ACTION_STATUS_MD5); //md5校验
				}else{
					mExamBean.setActionStatus(ExamBean.ACTION_STATUS_DEFAULT);
					if (isBuy){
						if (mExamBean.isPackage()){
							// A package has no file of its own and only offers the view action.
							status=STATUS_LOOK;
						}else{
							//更新文件是否存在
							boolean isLocal = ExamVersionUtil.isLocal(getContext(), addrTitle);
							//得到版本是否需要更新
							int v = ExamVersionUtil.getSaveVersion(getContext(), addrTitle);
							//文件是否下载
							Info info=null;
							if (mExamBean.getUrl()!=null){
								info = D.getInfo(mExamBean.getUrl());
							}
							// Queued and connecting records take priority over the local version
							// check.
							if(info!=null&&info.getStatus()==Info.STATUS_QUEUE){
								status=STATUS_QUEUE;
							}else if (info!=null&&info.getStatus()==Info.STATUS_CONNECTING){
								status=STATUS_LINK;
							}else if (isLocal){
								//本地文件
								if (version>v){
									//需要更新
									if (info!=null&&info.getStatus()==Info.STATUS_PROGRESS){
										status=STATUS_PAUSE;//下载暂停
									}else{
										status=STATUS_UPDATE;//需要更新
									}
								}else{
									status=STATUS_OPEN;
								}
							}else{
								//如果有暂停，那么显示暂停
								if (info!=null&&info.getStatus()==Info.STATUS_PROGRESS){
									status=STATUS_PAUSE;
								}else{
									status = STATUS_DOWNLOAD;
								}
							}
						}
					}else{
						// Without a purchase the step is BUY even if files exist locally.
						status=STATUS_BUY; //没有购买
					}
				}
			}
		}
		return status;
	}

	/**
	 * 显示加载
	 */
	private void showLoading() {
		mProgressView.setVisibility(View.VISIBLE);
		mActionView.setVisibility(View.GONE);
	}

	/**
	 * 显示按钮
	 */
	private void showBt() {
		mProgressView.setVisibility(View.GONE);
		mActionView.setVisibility(View.VISIBLE);
	}


	/**
	 * Handles the download URL request: shows the spinner while it runs, then caches the returned
	 * URL and starts the download.
	 */
	class ObsGetExamUrl extends ObserverAdapter<JoinExam>{

		private ExamBean exam;

		public ObsGetExamUrl(ExamBean exam){
			this.exam=exam;
		}

		@Override
		public void onBegin() {
			super.onBegin();
			showLoading();
			// LOADING makes getStatus show the spinner until onComplete resets it to DEFAULT.
			exam.setActionStatus(ExamBean.ACTION_STATUS_LOADING);
		}

		@Override
		public void onComplete() {
			super.onComplete();
			showBt();
			exam.setActionStatus(ExamBean.ACTION_STATUS_DEFAULT);
		}

		@Override
		public void onError(int code, String msg) {
			super.onError(code, msg);
			Toast.makeText(getContext(), "获取实验信息失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onNext(JoinExam joinExam) {
			super.onNext(joinExam);
			//1、保存地址
			String url = (String) ObjectValueUtil.getInstance().getValueObject(joinExam, "data/resUrl/android");
			//2、开始下载
			ExamDownloadUrlUtil.putExamUrl(exam.get_id(),url);
			startDownload(exam);
		}
	}


	/**
	 * Handles the free join request: caches any returned URL and posts the payment-success mark
	 * with the joined exam's id.
	 */
	class ObsJoinFree extends ObserverAdapter<JoinExam>{

		private ExamBean exam;

		public ObsJoinFree(ExamBean exam){
			this.exam=exam;
		}

		@Override
		public void onBegin() {
			super.onBegin();
			showLoading();
			exam.setActionStatus(ExamBean.ACTION_STATUS_LOADING);
		}

		@Override
		public void onComplete() {
			super.onComplete();
			showBt();
			exam.setActionStatus(ExamBean.ACTION_STATUS_DEFAULT);
		}

		@Override
		public void onNext(JoinExam joinExam) {
			super.onNext(joinExam);
			//保存地址
			String url = (String) ObjectValueUtil.getInstance().getValueObject(joinExam, "data/resUrl/android");
			if (url!=null){
				ExamDownloadUrlUtil.putExamUrl(exam.get_id(),url);
			}
			//发送广播成功的
			HandleMsg.handleMark("PaySuccess2017.7.26",joinExam.getData().get_id(),true);
		}

		@Override
		public void onError(int code, String msg) {
			super.onError(code, msg);
			Toast.makeText(getContext(), "获取信息失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示土司
	 *
	 * @param text
	 */
	private void showSnackBar(String text) {
		// The context is cast to BaseActivity for its short snack bar; concatenating with an empty
		// string turns a null text into "null".
		BaseActivity baseActivity = (BaseActivity) getContext();
		if (baseActivity==null){
			Toast.makeText(getContext(),""+text,Toast.LENGTH_SHORT).show();
		}else{
			baseActivity.showSnackBarShort(""+text);
		}
	}


}
