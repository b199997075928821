/*
 * Shows an image carousel and one action button that takes a single game package through download,
 * MD5 check, unzip and launch. On init, a version request is sent; ObsLoadExam parses the reply
 * into mCocosVersion and sets the button's first label from the saved version and the download
 * Info. Button taps arrive in onAction as status codes. Download updates come back to
 * $downGamePackage$ on the main thread. A complete file whose MD5 matches mCocosVersion is
 * unzipped asynchronously, and onZipCall then saves the version. The flags mIsLoadVersionIsSuccess
 * and mIsUnZip, along with mCocosVersion and mInfo, are shared across these callbacks and decide
 * what a tap does.
 */
package com.dy.aikexue.src.module.home.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldeza.file.bean.Info;
import com.aldeza.file.helper.D;
import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.GsonUtil;
import com.aldeza.view.carouse.CarouselView;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.fragment.BaseFragment;
import com.dy.aikexue.csdk.bean.CocosVersionBean;
import com.dy.aikexue.csdk.util.InternetUtil;
import com.dy.aikexue.csdk.util.MD5Util;
import com.dy.aikexue.csdk.util.ZipUtil;
import com.dy.aikexue.csdk.util.exam.ExamFileUtil;
import com.dy.aikexue.csdk.util.exam.ExamVersionUtil;
import com.dy.aikexue.csdk.util.exam.common.CommonPackageHelper;
import com.dy.aikexue.csdk.util.exam.common.CommonVersionUtil;
import com.dy.aikexue.csdk.view.AKXDownloadGameView;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.cocos.AbsCocosActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameFragment extends BaseFragment implements AKXDownloadGameView.OnClickActionListener, ZipUtil.UnZipListener {

    private AKXDownloadGameView mGameView;
    private HttpDataGet mDataGet;
    /**
     * Set true only when ObsLoadExam.onNext finishes without an exception, and cleared by
     * loadExamError; while false, a status-1 tap re-sends the version request instead of
     * downloading.
     */
    private boolean mIsLoadVersionIsSuccess; //版本是否获取成功
    private TextView mTvSize;
    /**
     * Server entry for mAbbrTitle, null until a version load succeeds; its md5 is checked when a
     * download completes and its version is saved after a successful unzip.
     */
    private CocosVersionBean mCocosVersion;
    /**
     * True from the start of the async unzip until onZipCall; while set, a status-1 tap does
     * nothing.
     */
    private boolean mIsUnZip = false;
    /**
     * Key shared by the download path, the saved-version store, the extraction directory and the
     * lookup in the version map.
     */
    private String mAbbrTitle = "HappyGameRes";
    private Info mInfo;


    private CarouselView mCarouseView;
    private ProgressBar mProgressBar;

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_game_layout;
    }

    @Override
    protected void init() {
        // Order matters: initView assigns the views that initListener and initData use.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mTvSize = (TextView) findViewById(R.id.tvSize);
        mGameView = (AKXDownloadGameView) findViewById(R.id.gameView);
        mCarouseView = (CarouselView) findViewById(R.id.carouseView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void initListener() {
        mGameView.setOnClickActionListener(this);
    }

    private void initData() {
        mDataGet = AKXApiServer.api().getVersion();
        // The observer is registered before execute so it gets the reply; onAction later
        // re-executes this same mDataGet to retry.
        mDataGet.register(new ObsLoadExam());

        List<Object> urlList = new ArrayList<>();
        urlList.add("https://files.example/9pnpIt==.png");
        urlList.add("https://files.example/XQmDox==.png");
        mCarouseView.setCarouseData(urlList);

        mDataGet.execute();
    }

    /**
     * The null checks in these three carousel methods make them no-ops when called before initView
     * has assigned the view.
     */
    public void stopCarouse(){
        if (null != mCarouseView){
            mCarouseView.stopCarouse();
        }
    }

    public void startCarouse(){
        if (null != mCarouseView){
            mCarouseView.startCarouse();
        }
    }

    public void resetCarouseStatus(){
        if (null != mCarouseView){
            mCarouseView.resetCurrentStatus();
        }
    }


    @Override
    public void onAction(int status) {
        Info info = D.getInfo(ExamFileUtil.getDownloadExamPath(mAbbrTitle));
        mInfo = info;
        switch (status) {
            case 1:
                //原来状态是空闲状态，加载不成功
                if (!mIsLoadVersionIsSuccess) {
                    mDataGet.execute();
                } else {
                    if (!mIsUnZip) {
                        //开始下载
                        if ((mInfo == null || !mInfo.isComplete())) {
                            downloadGame();
                        } else if (mInfo != null && mInfo.isComplete()) {
                            // When the download file is complete but ExamVersionUtil does not
                            // report the package as local, everything is wiped and the button is
                            // reset, so the next tap downloads again.
                            boolean isExams = ExamVersionUtil.isLocal(getContext(), mAbbrTitle);
                            if (isExams) {
                                openGame();
                            } else {
                                deleteExamFileCache();
                                showSnackBarShort("游戏包破损，请重新下载。");
                                mGameView.applyDefault("立即下载");
                            }

                        }
                    }
                }
                break;
            case 2:
                //开始下载
                downloadGame();
                break;
            case 3:
                //暂停下载
                stopGame();
                break;
            default:
                break;
        }
    }

    private void deleteExamFileCache() {
        // Clears the extracted package, the completed download file and the saved version
        // together, so later checks find nothing local and no complete download.
        ExamFileUtil.deleteExamPackage(getContext(), mAbbrTitle);
        D.deleteCompleteFile(ExamFileUtil.getDownloadExamPath(mAbbrTitle));
        ExamVersionUtil.deleteSaveVersion(getContext(), mAbbrTitle);
    }

    private void downloadGame() {
        // The second argument is the same string as the @Mark on $downGamePackage$.
        D.download(ExamFileUtil.getDownloadExamPath(mAbbrTitle), "downloadGame2017.9.9");
    }

    private void stopGame() {
        D.stopDownload(ExamFileUtil.getDownloadExamPath(mAbbrTitle));
    }

    private void openGame() {
        // The game can start only after the common environment is local. If CommonPackageHelper is
        // already communicating, only a message is shown; on Wi-Fi the common download is started;
        // otherwise a marked message is sent through HandleMsg and nothing is downloaded here.
        boolean commonExams = CommonVersionUtil.isLocalCommon(getContext());
        if (!commonExams) {
            boolean isCiy = CommonPackageHelper.getInstance().isCommunicating();
            if (isCiy) {
                showSnackBarShort("正在初始化游戏环境");
            } else {
                boolean isWifi = InternetUtil.isWifi(getContext());
                if (isWifi) {
                    showSnackBarShort("下载游戏环境开始，请稍后...");
                    CommonPackageHelper.getInstance().authLocal(true, false);
                } else {
                    HandleMsg.handleMark("netSelectDonwload2017.9.21");
                }
            }
        } else {
            Intent intent = new Intent(getContext(), AbsCocosActivity.class);
            // ExperimentId repeats the mAbbrTitle value, and ExpFolder is the same directory the
            // package was unzipped into.
            intent.putExtra("CourseId", "123");
            intent.putExtra("ExperimentId", "HappyGameRes");
            intent.putExtra("CommonFolder", ExamFileUtil.getCommonPath(getContext()));
            intent.putExtra("ExpFolder", getGameDir());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(new Intent(intent));
        }
    }


    /**
     * Runs on the main thread because of SelectThread, so it updates the views directly.
     */
    @Mark("downloadGame2017.9.9")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $downGamePackage$(Info info) {
        if (info == null) {
            return;
        }
        //修改下载信息
        mInfo = info;
        long length = info.getLength();
        long progress = info.getProgress();
        String len;
        // Byte counts are shown as MB by dividing by 1,000,000 with two decimals, e.g. 52428800
        // becomes "52.43"; non-positive values are shown raw.
        if (length > 0) {
            len = String.format("%.2f", (length * 1.0f / 1000000));
        } else {
            len = length + "";
        }
        String pro;
        if (progress > 0) {
            pro = String.format("%.2f", (progress * 1.0f / 1000000));
        } else {
            pro = progress + "";
        }
        // Fraction from 0 to 1 for the progress view, e.g. 26214400 of 52428800 gives 0.5; a
        // non-positive length gives 0 and avoids dividing by zero.
        float p = length > 0 ? (progress * 1.0f) / (length * 1.0f) : 0;
        int status = info.getStatus();
        switch (status) {
            case Info.STATUS_CONNECTING:
                //connect resouces
                mGameView.applyDefault("正在连接资源...");
                break;
            case Info.STATUS_QUEUE:
                //waiting listener
                mGameView.applyDefault("队列中...");
                break;
            case Info.STATUS_PROGRESS:
                //progress listener
                mGameView.applyProgress(pro + "MB/" + len + "MB", p);
                break;
            case Info.STATUS_COMPLETE:
                //complete listener
                mGameView.applyDefault("正在安装");
                // The file's MD5 is compared with the md5 from the loaded version entry, or with
                // an empty string when no entry is known; a mismatch wipes the cache and offers a
                // fresh download.
                String completeMd5 = MD5Util.encodeFileByMd5(info.getCompletePath());
                String md5 = mCocosVersion != null && mCocosVersion.getMd5() != null ? mCocosVersion.getMd5() : "";
                if (completeMd5.equals(md5)) {
                    // Set before unzipping so taps during extraction are ignored; onZipCall clears
                    // it.
                    mIsUnZip = true;
                    ZipUtil.asynchronousUnZip(info.getCompletePath(), getGameDir(), this, getContext());
                } else {
                    showSnackBarShort("游戏包破损，请重新下载。");
                    deleteExamFileCache();
                    mGameView.applyDefault("立即下载");
                }
                break;
            case Info.STATUS_PAUSE:
                //pause listerner
                mGameView.applyPause("暂停", p);
                break;
            case Info.STATUS_ERROR:
                //error listener
                mGameView.applyDefault("下载失败");
                showSnackBarShort("下载失败：" + info.getInfo());
                break;
            default:
                break;
        }
    }


    private String getGameDir() {
        // Extraction target for the unzip, also passed to the game activity as ExpFolder.
        return ExamFileUtil.getExamDirPath(getContext()) + "/" + mAbbrTitle;
    }

    @Override
    public void onZipCall(boolean is, String outPath) {
        mIsUnZip = false;
        if (is) {
            mGameView.applyDefault("进入游戏");
            ExamVersionUtil.saveVersion(getContext(), mAbbrTitle, mCocosVersion != null ? mCocosVersion.getVersion() : -1);
        } else {
            showSnackBarShort("解压游戏资源失败");
            deleteExamFileCache();
            mGameView.applyDefault("立即下载");
        }
    }

    /**
     * Swaps the button for the spinner; onBegin calls it and onComplete calls showActionButton to
     * reverse it.
     */
    private void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
        mGameView.setVisibility(View.GONE);
    }

    private void showActionButton() {
        mProgressBar.setVisibility(View.GONE);
        mGameView.setVisibility(View.VISIBLE);
    }

    /**
     * Observer for the version request; parse failures in onNext and request errors in onError
     * both end in loadExamError.
     */
    class ObsLoadExam extends ObserverAdapter<String> {

        @Override
        public void onNext(String str) {
            super.onNext(str);
            try {
                // The reply must be a JSON object that maps package names to version beans; a null
                // map or a missing entry is thrown so that the catch block marks the load as
                // failed.
                HashMap<String, CocosVersionBean> map = (HashMap<String, CocosVersionBean>) GsonUtil.fromJson(str, new TypeToken<HashMap<String, CocosVersionBean>>() {
                }.getType());
                if (map == null) {
                    throw new RuntimeException("load version error");
                }
                CocosVersionBean cocosBean = map.get(mAbbrTitle);
                if (cocosBean == null) {
                    throw new RuntimeException("cocos is null");
                }
                mCocosVersion = cocosBean;
                int cocosVersion = cocosBean.getVersion();  //获取网络版本号
                // The size label is made visible only when at least one size exists, and it shows
                // the first one, e.g. 12.5 shows "12.50MB".
                if (cocosBean.getSizes() != null && !cocosBean.getSizes().isEmpty()) {
                    float expSize = cocosBean.getSizes().get(0);
                    mTvSize.setText(String.format("%.2f", expSize) + "MB");
                    mTvSize.setVisibility(View.VISIBLE);
                }

                boolean isExams = ExamVersionUtil.isLocal(getContext(), mAbbrTitle);
                // For a local package, a saved version different from the server's wipes the cache
                // and shows the update label; the next status-1 tap then finds no complete
                // download and starts one.
                if (isExams) {
                    int version = ExamVersionUtil.getSaveVersion(getContext(), mAbbrTitle);
                    if (cocosVersion == version) {
                        //置为默认状态
                        mGameView.applyDefault("进入游戏");
                    } else {
                        deleteExamFileCache();
                        mGameView.applyDefault("更新");
                    }
                } else {
                    // When nothing is local, the button is restored from the download Info: none,
                    // complete, or partly done and shown as paused.
                    Info info = D.getInfo(ExamFileUtil.getDownloadExamPath(mAbbrTitle));
                    mInfo = info;
                    if (info == null) {
                        //下载初始状态
                        mGameView.applyDefault("立即下载");

                    } else if (info.isComplete()) {
                        //状态为"进入"
                        mGameView.applyDefault("进入游戏");
                    } else {
                        //状态为下载中或暂停
                        float p = 0;
                        // Ratio only when both values are non-zero, e.g. 10000000 of 40000000
                        // gives 0.25.
                        if (info.getProgress() != 0 && info.getLength() != 0) {
                            p = (float) info.getProgress() / info.getLength();
                        }
                        mGameView.applyPause("暂停", p);
                    }
                }
                // Set last, so it stays false if any step above throws.
                mIsLoadVersionIsSuccess = true;
            } catch (Exception e) {
                // Any exception in parsing or in the view updates above lands here.
                e.printStackTrace();
                loadExamError();

            }
        }

        @Override
        public void onBegin() {
            super.onBegin();
            showProgress();
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            loadExamError();
        }

        private void loadExamError() {
            // Clearing the flag makes the next status-1 tap re-execute the version request.
            mIsLoadVersionIsSuccess = false;
            mGameView.applyDefault("获取数据失败");
        }

        @Override
        public void onComplete() {
            super.onComplete();
            showActionButton();
        }
    }
}
