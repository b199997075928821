/*
 * Shows a preview screen for one file, either from a local path or from a remote URL, file id or
 * 24-character resource id. The static builders classify a file by content type and suffix and
 * pack path, type, title, fid and token into intent extras, which onCreate reads back through
 * extraIntent. A local file is handed to another viewer activity, played inline as audio, or
 * offered to other apps. For a remote file, judgeUrl first resolves any resource id to a URL, then
 * requestPreviewDoc asks the file-info endpoint for its conversion state and either opens a viewer
 * and finishes or shows a status line and a download button. Downloads run through the shared
 * CDownLoad instance with one lazily built callback, and the static fileDownMap keeps finished
 * URL-to-path pairs for later screens in the same process.
 */
package com.dy.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.sdk.R;
import com.dy.sdk.bean.FileInfo;
import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.download.DownLoadInfo;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CFileTool;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CommonUtil;
import com.dy.sdk.utils.L;
import com.dy.sdk.utils.MimeUtils;
import com.dy.sdk.utils.StatusBarTool;
import com.dy.sdk.utils.ali.ALiUrlHelper;
import com.dy.sdk.utils.handler.GsonCallBack;
import com.dy.sdk.utils.handler.HResult;
import com.dy.sdk.view.CPlayAudioView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;

public class CPreviewActivity extends CollectActionActivity implements View.OnClickListener, CPlayAudioView.IPlayCallback {

    /**
     * Builds an intent for a file already on disk: only LocalPath is set, so extraIntent marks the
     * screen as local and priviewLocal picks the viewer from the type derived from the file name.
     */
    public static Intent previewLocalFile(Context ctx, String localPath, String fileName) {
        Intent intent = new Intent(ctx, CPreviewActivity.class);
        intent.putExtra("LocalPath", localPath);
        intent.putExtra("Type", getPreviewType(fileName));
        intent.putExtra("Title", fileName);
        return intent;
    }

    /**
     * Checks the content type for the substrings image, video, text and audio in that order, so
     * the first match wins. Only when none occurs does the suffix check in isCanChangeToDoc pick
     * TYPE_DOC, and everything else becomes TYPE_UNKNOWN.
     */
    public static String getPreviewType(String fileName) {
        String previewType;
        String fileType = MimeUtils.getPathContentType(fileName);
        if (fileType.contains("image"))
            previewType = TYPE_IMG;
        else if (fileType.contains("video"))
            previewType = TYPE_VIDEO;
        else if (fileType.contains("text"))
            previewType = TYPE_TEXT;
        else if (fileType.contains("audio"))
            previewType = TYPE_AUDIO;
        else if (isCanChangeToDoc(fileName))
            previewType = TYPE_DOC;
        else
            previewType = TYPE_UNKNOWN;
        return previewType;
    }

    /**
     * Matches the suffix exactly and case-sensitively against seven document formats; a suffix
     * returned as pptx gives true, while PPTX only matches if getPathSuffix lowers it.
     */
    public static boolean isCanChangeToDoc(String fileName) {
        String fileTypeStr = MimeUtils.getPathSuffix(fileName);
        return fileTypeStr.equals("doc")
                || fileTypeStr.equals("docx")
                || fileTypeStr.equals("xps")
                || fileTypeStr.equals("rtf")
                || fileTypeStr.equals("ppt")
                || fileTypeStr.equals("pptx")
                || fileTypeStr.equals("pdf");
    }

    /**
     * Keeps the token but passes a null fid, and the text branch needs both, so it falls back to
     * fileUrl with /mdview appended.
     */
    public static Intent previewFile(Context ctx, String type, String fileUrl, String title, String token) {
        return previewFile(ctx, type, fileUrl, title, null, token);
    }

    public static Intent previewFile(Context ctx, String type, String fileUrl, String title) {
        return previewFile(ctx, type, fileUrl, title, null, null);
    }

    /**
     * Text files skip this screen and open WebViewActivity on an mdview address. That address is
     * the configured load URL when both fid and token are present, and otherwise fileUrl with
     * /mdview. Doc, video, audio and unknown types open this activity with every value as an
     * extra. Any other type, TYPE_IMG included, reaches the default branch, so the result can be
     * null.
     */
    public static Intent previewFile(Context ctx, String type, String fileUrl, String title, String fid, String token) {
        Intent intent = null;
        switch (type) {
            case TYPE_TEXT:
                String mdurl;
                if (fid != null && token != null) {
                    mdurl = CConfigUtil.getFileLoadUrl(token, fid) + "&type=mdview";
                } else {
                    mdurl = fileUrl + "/mdview";
                }
                intent = WebViewActivity.getStartIntent(ctx, mdurl, title);
                break;
            case TYPE_DOC:
                intent = getStartIntent(ctx, type, fileUrl, title, fid, token);
                break;
            case TYPE_VIDEO:
                intent = getStartIntent(ctx, type, fileUrl, title, fid, token);
                break;
            case TYPE_AUDIO:
                intent = getStartIntent(ctx, type, fileUrl, title, fid, token);
                break;
            case TYPE_UNKNOWN:
                intent = getStartIntent(ctx, type, fileUrl, title, fid, token);
                break;
            default:
                break;
        }
        return intent;
    }

    /**
     * The extra keys here must match the ones extraIntent reads; fid and token may be null.
     */
    private static Intent getStartIntent(Context ctx, String type, String fileUrl, String title, String fid, String token) {
        Intent intent = new Intent(ctx, CPreviewActivity.class);
        intent.putExtra("Path", fileUrl);
        intent.putExtra("Type", type);
        intent.putExtra("Title", title);
        intent.putExtra("Fid", fid);
        intent.putExtra("Token", token);
        return intent;
    }


    /**
     * Set to the resource id once judgeUrl treats the address as one. While it is non-null,
     * judgeUrl skips resolving, requestPreviewDoc sends it as fid, and a finished video plays from
     * the resolved curFileUrl.
     */
    private String aliFId;
    /**
     * updateFileStatus and a retry tap switch these two views in opposite directions.
     */
    View fileDesc, loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // extraIntent has to run first, because initViews sets the title from fileTitle and
        // initFileDesc reads fileType. initFileDesc in turn binds the audio and download views
        // that priviewLocal and the network callbacks use.
        extraIntent();
        setContentView(R.layout.activity_file_reader);
        initViews();
        StatusBarTool.setTitleColor(findViewById(R.id.rela_top_not), this);
        // A size of 0 hides the size label; the real size appears later only in the download
        // button text.
        initFileDesc(fileType, fileTitle, 0, isLocalFile);
        if (isLocalFile) priviewLocal();
        else judgeUrl();
        // The error callback in judgeUrl and both result callbacks in requestPreviewDoc check this
        // flag before touching views.
        isShowing = true;
    }

    private void initViews() {
        View back = findViewById(R.id.img_back);
        back.setOnClickListener(this);
        TextView tv = ((TextView) findViewById(R.id.tv_title));
        tv.setText(fileTitle);
        loading = findViewById(R.id.loading);

    }

    /**
     * A non-empty Path becomes curFileUrl; otherwise the address is built from token and fid,
     * which are both null for an intent from previewLocalFile.
     */
    private void extraIntent() {
        shortUrl = getIntent().getStringExtra("Path");
        fileType = getIntent().getStringExtra("Type");
        fileTitle = getIntent().getStringExtra("Title");
        fid = getIntent().getStringExtra("Fid");
        token = getIntent().getStringExtra("Token");
        localPath = getIntent().getStringExtra("LocalPath");
        if (localPath != null && !"".equals(localPath)) isLocalFile = true;
        if (shortUrl != null && !"".equals(shortUrl)) {
            curFileUrl = shortUrl;
        } else curFileUrl = CConfigUtil.getFileDownLoadUrl(token, fid, 1);
    }


    ImageView fileIcon;
    TextView tv_status;

    private void initFileDesc(String fileType, String fileTitle, long fileSizeTxt, boolean isLocal) {
        fileDesc = findViewById(R.id.layout_file_desc);
        TextView fileName = (TextView) findViewById(R.id.tv_file_name);
        TextView fileSize = (TextView) findViewById(R.id.tv_file_size);
        fileIcon = (ImageView) findViewById(R.id.iv_file_icon);
        initAudioView();
        initDownView();
        // Text, audio, video and doc get fixed icons; images and unknown types take an icon that
        // MimeUtils chooses from the title.
        if (TYPE_TEXT.equals(fileType))
            fileIcon.setImageResource(R.drawable.img_file_type_text);
        else if (TYPE_AUDIO.equals(fileType))
            fileIcon.setImageResource(R.drawable.img_file_type_music);
        else if (TYPE_VIDEO.equals(fileType))
            fileIcon.setImageResource(R.drawable.img_file_type_video);
        else if (TYPE_DOC.equals(fileType))
            fileIcon.setImageResource(R.drawable.img_file_type_ppt);
        else fileIcon.setImageDrawable(MimeUtils.getPathDrawable(fileTitle));

        tv_status = (TextView) findViewById(R.id.tv_result);
        // The status line is always clickable, but onClick only acts on it when resultType is
        // RESULT_TYPE_RETRY.
        tv_status.setOnClickListener(this);
        fileName.setText(fileTitle);
        if (fileSizeTxt == 0) fileSize.setVisibility(View.GONE);
        else fileSize.setText(Formatter.formatFileSize(this, fileSizeTxt));
    }

    private void initAudioView() {
        rel_audio_play_bg = (RelativeLayout) findViewById(R.id.rel_file_audio_play_bg);
        iv_audio_pause = (ImageView) findViewById(R.id.iv_file_play_pause);
        play_audio_progress_view = (CPlayAudioView) findViewById(R.id.play_audio_progress_view);
    }

    private void initDownView() {
        btn_downor_open = (Button) findViewById(R.id.btn_preview_download);
        lin_down_progress = (LinearLayout) findViewById(R.id.lin_down_progress);
        pb_progress = (ProgressBar) findViewById(R.id.pb_down_progress);
        tv_down_speed = (TextView) findViewById(R.id.tv_down_speed);
        btn_downor_open.setOnClickListener(this);
    }

    /**
     * Marks the file as present, so the download button opens localPath instead of downloading.
     * Text, image and video go to their own viewer activities and this screen finishes. Doc and
     * unknown types show an open-with-other-app button, and audio plays inline with this activity
     * as the play callback.
     */
    private void priviewLocal() {
        isDownloadOk = true;
        String hiddenDesc = "";
        switch (fileType) {
            case TYPE_TEXT:
                TextReaderActivity.start(this, new File(localPath));
                finish();
                break;
            case TYPE_IMG:
                startActivity(CPhotoViewActivity.getIntent(this, localPath, fileTitle));
                finish();
                break;
            case TYPE_DOC:
                hiddenDesc = "该文件暂不支持本地预览";
                updateBtnStatus(View.VISIBLE, "用其他应用打开");
                break;
            case TYPE_VIDEO:
                Intent intent = CPlayVideoActivity.getStartIntent(this, localPath, fileTitle);
                startActivity(intent);
                finish();
                break;
            case TYPE_AUDIO:
                // The audio panel replaces the file icon; the pause button is enabled here and
                // again in onPlayStart.
                rel_audio_play_bg.setVisibility(View.VISIBLE);
                play_audio_progress_view.setVisibility(View.VISIBLE);
                fileIcon.setVisibility(View.GONE);
                iv_audio_pause.setEnabled(true);
                iv_audio_pause.setOnClickListener(this);
                play_audio_progress_view.setPlayCallback(this);
                play_audio_progress_view.play(localPath);
                break;
            case TYPE_UNKNOWN:
                hiddenDesc = "该文件暂不支持本地预览";
                updateBtnStatus(View.VISIBLE, "用其他应用打开");
                break;
        }
        // Runs for every type, including those that just called finish(). The value 2 equals
        // RESULT_TYPE_COMPLETE, so a tap on the status does nothing, and for text, image, video
        // and audio the status text is empty.
        updateFileStatus(hiddenDesc, 2);
    }


    private void judgeUrl() {
        if (aliFId != null) {
            requestPreviewDoc(shortUrl, aliFId, token, fileTitle);
        } else if (curFileUrl.length() == 24 && !curFileUrl.startsWith("http://")) {//资源id下载
            aliFId = shortUrl;
            ALiUrlHelper.getUrl(token, curFileUrl, new ALiUrlHelper.OnCallUrl() {

                @Override
                public void onSuccess(String url) {
                    // Both fields take the resolved URL, so downloads, the video branch and
                    // fileDownMap keys use it instead of the id.
                    curFileUrl = url;
                    shortUrl = url;
                    requestPreviewDoc(shortUrl, aliFId, token, fileTitle);
                }

                @Override
                public void onError() {
                    Toast.makeText(CPreviewActivity.this, "error", Toast.LENGTH_SHORT).show();
                    // A tap on the status line resolves the id again.
                    aliFId = null;
                    if (isShowing) {
                        updateFileStatus("请求失败, 点击重试", RESULT_TYPE_RETRY);
                    }
                }
            });
        } else {
            requestPreviewDoc(shortUrl, fid, token, fileTitle);
        }

    }

    /**
     * Holds the type from the last updateFileStatus call: 1 makes the status line a retry button
     * and 2 leaves it inert. The literal 1 and 2 passed below have these same meanings.
     */
    int resultType;
    private final int RESULT_TYPE_COMPLETE = 2;
    private final int RESULT_TYPE_RETRY = 1;


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            onBackPressed();
        } else if (id == R.id.tv_result) {
            // Only retry states re-run the lookup, and the loading view stays up until the next
            // updateFileStatus.
            if (resultType == RESULT_TYPE_RETRY) {
                loading.setVisibility(View.VISIBLE);
                fileDesc.setVisibility(View.GONE);
                judgeUrl();
            }
        } else if (id == R.id.btn_preview_download) {
            // isDownloadOk is true for local files, finished downloads and files already on disk;
            // otherwise the tap starts or resumes a download.
            if (isDownloadOk) {
                //文件下载成功 打开文件
                CFileTool.openFile(this, localPath, fileTitle);
            } else {
                downLoad();
            }
        } else if (id == R.id.iv_file_play_pause) {
            // playFlag true means audio is playing, so a tap shows the paused icon before asking
            // the view to toggle; the icons match those set in the play callbacks.
            if (playFlag) {
                playFlag = false;
                iv_audio_pause.setImageResource(R.drawable.img_pause_media_grey_bg);
            } else {
                playFlag = true;
                iv_audio_pause.setImageResource(R.drawable.img_play_media_grey_bg);
            }
            play_audio_progress_view.playOrPause();
        }
    }

    private void requestPreviewDoc(String pubUrl, final String fid, final String token, final String fileTitle) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        if (fid == null && aliFId == null) {
            if (pubUrl != null) {
                int ind = pubUrl.lastIndexOf("/");
                if (ind != -1 && ind < pubUrl.length() - 1) pubUrl = pubUrl.substring(ind + 1);
                int lastPat = pubUrl.lastIndexOf(".");
                if (lastPat != -1) pubUrl = pubUrl.substring(0, lastPat);
            }
            params.add(new BasicNameValuePair("pub", pubUrl));
        } else {
            params.add(new BasicNameValuePair("fid", fid));
        }
        params.add(new BasicNameValuePair("_hc_", "NO"));
        String url = CConfigUtil.getFileInfoUrl();
        L.debug("url : {}", CommonUtil.getUrl(url, params));
        H.doGet(url, params, new GsonCallBack<HResult<FileInfo>>() {
            @Override
            public void onNext(HResult<FileInfo> hr, boolean isCache) throws Exception {
                // Results that arrive after finish() are dropped. A successful result with no data
                // matches no branch and leaves the loading view as it is.
                if (isShowing) {
                    if (hr == null || hr.isSuccess() == false)
                        updateFileStatus("请求失败, 点击重试", 1);
                    else if (hr.getData() != null) {
                        FileInfo info = hr.getData();
                        // The requested fid replaces the id in the response, so curFid below is
                        // null when the lookup went by pub.
                        info.setFid(fid);
                        info.setToken(token);
                        // Converted files are routed by kind, and this screen finishes once a
                        // viewer opens; a missing picture list or media URL falls back to a retry
                        // status.
                        if (info.isDone()) {//转码完成
                            if (info.isDocType()) {
                                ArrayList<String> docPics = info.getDocPics();
                                if (docPics != null) {
                                    // Opens the converted pages as pictures, starting at the first
                                    // one.
                                    Intent intent = CPhotoViewActivity.getDocIntent(CPreviewActivity.this, docPics, 0, fileTitle);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    updateFileStatus("请求失败, 点击重试", 1);
                                }
                            } else if (info.isVideoType()) {
                                String curFid = info.getFid();
                                // Video sources are tried in this order: the resolved URL for a
                                // resource id, then the fid together with the token, then the
                                // media URL from the response.
                                if (aliFId != null && curFileUrl != null) {
                                    Intent intent = CPlayVideoActivity.getStartIntent(CPreviewActivity.this, curFileUrl, fileTitle);
                                    startActivity(intent);
                                    finish();
                                } else if (curFid != null && !"".equals(curFid)) {
                                    Intent intent = CPlayVideoActivity.getStartIntent(CPreviewActivity.this, curFid, fileTitle, token);
                                    startActivity(intent);
                                    finish();
                                } else if (info.getMediaUrl() != null) {
                                    String mediaUrl = info.getMediaUrl();
                                    Intent intent = CPlayVideoActivity.getStartIntent(CPreviewActivity.this, mediaUrl, fileTitle);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    updateFileStatus("请求失败, 点击重试", 1);
                                }
                            } else if (info.isMediaType()) {
                                String mediaUrl = info.getMediaUrl();
                                if (mediaUrl != null) {
                                    Intent intent = WebViewActivity.getStartIntent(CPreviewActivity.this, mediaUrl, fileTitle);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    updateFileStatus("请求失败, 点击重试", 1);
                                }
                            } else {
                                // Converted but not previewable: the status is final, and
                                // judgeDownLoad shows a download or open button.
                                updateFileStatus("该文件暂不支持预览", RESULT_TYPE_COMPLETE);
                                judgeDownLoad(info.getFileSize());
                            }
                        } else if (info.isRunning()) {
                            // Still converting, so status 1 lets a tap query again.
                            updateFileStatus("文件正在转码中, 点击刷新", 1);
                        } else if (info.isError()) {
                            // A failed conversion is final, and judgeDownLoad is not called.
                            updateFileStatus("文件转码失败", RESULT_TYPE_COMPLETE);
                        } else if (info.isSupportChangeCode()) {
                            updateFileStatus("该文件暂不支持预览", RESULT_TYPE_COMPLETE);
                            judgeDownLoad(info.getFileSize());
                        } else {
                            updateFileStatus("请求失败, 点击重试", 1);
                        }
                    }
                }
            }

            @Override
            public void onError(HResult<FileInfo> hResp, Throwable throwable) throws Exception {
                if (isShowing) {
                    String errorDesc = "请检查网络后重试";
                    // Failures show a retry status and, like onNext, are skipped once the screen
                    // is no longer showing.
                    updateFileStatus(errorDesc, 1);
                }

            }

            @Override
            public void onComplete() throws Exception {

            }
        });
    }

    /**
     * resultType decides whether the next tap on this text retries; every call also hides loading
     * and shows the description block.
     */
    private void updateFileStatus(String statusTxt, int type) {
        this.resultType = type;
        tv_status.setText(statusTxt);
        loading.setVisibility(View.GONE);
        fileDesc.setVisibility(View.VISIBLE);
    }

    /**
     * Looks for an earlier download of curFileUrl through getFileDownPath. If there is none and
     * CDownLoad reports status 1 for that URL, it calls downLoad, which attaches this screen's
     * callback and shows progress, and returns before the button is shown. fileSize goes into the
     * label as given.
     */
    private void judgeDownLoad(String fileSize) {
        localPath = getFileDownPath(curFileUrl);
        if (localPath == null) {//判断是否已经下载
            isDownloadOk = false;
            DownLoadInfo info = CDownLoad.getDownLoadInfo(this, curFileUrl);
            if (info != null) {
                int status = info.getStatus();
                if (status == 1) {//正在下载
                    downLoad();
                    return;
                }
            }
            updateBtnStatus(View.VISIBLE, "下载（" + fileSize + "）");
        } else {
            isDownloadOk = true;
            updateBtnStatus(View.VISIBLE, "用其他应用打开");
        }
    }


    private void downLoad() {

        // This local variable hides the field: the target path comes from the title, and the field
        // localPath is set only when onSuccess reports where the file landed.
        String localPath = CFileTool.getKuxiaoExtraPath(fileTitle);
        // initCallBack builds the callback once per activity, so repeated downloads register the
        // same object.
        initCallBack();
        CDownLoad downloadInstance = CDownLoad.getInstance(H.CTX);
        downloadInstance.registerDownCallBack(subCallBack);
        downloadInstance.downLoad(curFileUrl, localPath, true);
        // Hiding the button shows the progress row in its place.
        updateBtnStatus(View.GONE, null);
        CToastUtil.toastShort(H.CTX, "开始下载文件 " + fileTitle);

    }

    /**
     * Used for downloads, the video branch and as the fileDownMap key; it starts as Path or a
     * built URL and is replaced by the resolved URL for a resource id.
     */
    String curFileUrl;


    /**
     * Each download event is posted to the UI thread before it touches views or fields.
     */
    private void initCallBack() {
        if (subCallBack == null) {
            subCallBack = new CDownLoad.DownCallBack() {
                @Override
                public void onProcess(DlmC dlmC, final float incre_down, final float headProcess) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // headProcess is scaled by 100 and truncated, so 0.375 gives 37.
                            int progress = (int) (headProcess * 100.0f);
                            String speed = CDownLoad.calculateSpeed(incre_down);
                            setProgress(progress, speed);
                        }
                    });
                }

                @Override
                public void onSuccess(String id, final String url, final String toLocalPath, DlmC dlmC,
                                      HResp rsp) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateBtnStatus(View.VISIBLE, "用其他应用打开");
                            isDownloadOk = true;
                            localPath = toLocalPath;
                            // Recording the pair in the static map lets a later screen for the
                            // same URL skip the disk check and offer the open button at once.
                            fileDownMap.put(url, localPath);
                        }
                    });
                }

                @Override
                public void onError(DlmC batDlm, final String id, Throwable t) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null label keeps the button's last text; with isDownloadOk false,
                            // a tap starts a new download.
                            isDownloadOk = false;
                            updateBtnStatus(View.VISIBLE, null);
                        }
                    });
                }
            };
        }
    }

    /**
     * Path on disk. It is set from the intent for local files, by judgeDownLoad from the cache or
     * disk check (possibly null), and by a finished download, and the open action reads it.
     */
    String localPath;


    public void setProgress(int progress, String speed) {
        pb_progress.setProgress(progress);
        tv_down_speed.setText(speed);
    }

    /**
     * Only unregisters when a callback exists, that is, after at least one downLoad call.
     */
    public void removeCallBack() {
        if (subCallBack != null) {
            CDownLoad downloadInstance = CDownLoad.getInstance(H.CTX);
            downloadInstance.removeDownCallBack(subCallBack);
        }
    }

    /**
     * A cached path returns at once. A miss asks CDownLoad.isHasDownFile and caches only a
     * non-null answer, so a file not yet on disk is checked again on each call. The very first
     * call only creates the map and goes straight to the disk check.
     */
    public static String getFileDownPath(String url) {
        if (fileDownMap == null) fileDownMap = new HashMap<String, String>();
        else if (fileDownMap.containsKey(url))
            return fileDownMap.get(url);
        String localPath = CDownLoad.isHasDownFile(H.CTX, url, 3);
        if (localPath != null) fileDownMap.put(url, localPath);
        return localPath;
    }

    /**
     * Static, so it lives for the process and is shared by every instance; nothing in this class
     * removes entries.
     */
    static Map<String, String> fileDownMap;

    /**
     * Keeps the button and the progress row apart: a visible button hides the row and resets the
     * bar to 0, and any other visibility shows the row. A null text leaves the label unchanged.
     */
    private void updateBtnStatus(int visible, String text) {
        btn_downor_open.setVisibility(visible);
        if (text != null) btn_downor_open.setText(text);
        if (visible == View.VISIBLE) {
            lin_down_progress.setVisibility(View.GONE);
            pb_progress.setProgress(0);
        } else lin_down_progress.setVisibility(View.VISIBLE);
    }

    private CDownLoad.DownCallBack subCallBack;
    private boolean isDownloadOk;
    Button btn_downor_open;
    LinearLayout lin_down_progress;
    ProgressBar pb_progress;
    TextView tv_down_speed;
    ImageView iv_audio_pause;
    RelativeLayout rel_audio_play_bg;
    CPlayAudioView play_audio_progress_view;


    class ALiHCall implements ALiUrlHelper.OnCallUrl {

        @Override
        public void onSuccess(String url) {
            if (TextUtils.isEmpty(url)) {
                error();
                return;
            }
            curFileUrl = url;
            downLoad();
        }

        @Override
        public void onError() {
            error();
        }

        private void error() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CPreviewActivity.this, "获取文件信息失败", Toast.LENGTH_SHORT).show();

                    isDownloadOk = false;
                    updateBtnStatus(View.VISIBLE, null);
                }
            });

        }
    }

    @Override
    public void onPlayStart() {
        // The play icon marks the playing state, matching what onClick expects from playFlag.
        playFlag = true;
        iv_audio_pause.setEnabled(true);
        iv_audio_pause.setImageResource(R.drawable.img_play_media_grey_bg);
    }

    @Override
    public void onPlayComplete() {
        // Completion returns to the paused look, so playFlag agrees with the view before the next
        // tap.
        playFlag = false;
        iv_audio_pause.setImageResource(R.drawable.img_pause_media_grey_bg);
    }

    @Override
    public void onPlayError() {
        // An error resets the same way as completion.
        playFlag = false;
        iv_audio_pause.setImageResource(R.drawable.img_pause_media_grey_bg);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Launches made through this two-argument method open without a transition animation.
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        // isShowing goes false right after super.finish(), so network callbacks still in flight
        // leave the views alone. The audio player is then released and the download callback
        // unregistered; the download itself is not cancelled here.
        isShowing = false;
        play_audio_progress_view.release();
        removeCallBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // finish() has released these already; a screen the system destroys releases them here.
        if (!isFinishing()) {
            isShowing = false;
            play_audio_progress_view.release();
            removeCallBack();
        }
    }

    /**
     * playFlag tracks whether audio is playing and picks the icon on each tap; isShowing is true
     * from the end of onCreate until finish or onDestroy.
     */
    boolean playFlag = false, isShowing = false;


    /**
     * shortUrl starts as the Path extra and is overwritten with the resolved URL when a resource
     * id is looked up.
     */
    String fileType, fid, fileTitle, token, shortUrl;
    /**
     * These values travel in the Type extra; getPreviewType returns them, and previewFile,
     * priviewLocal and initFileDesc match on them.
     */
    public static final String TYPE_IMG = "image";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_DOC = "doc";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_UNKNOWN = "other";
    /**
     * Set in extraIntent only when LocalPath is non-empty; it decides between priviewLocal and
     * judgeUrl.
     */
    boolean isLocalFile;

}
