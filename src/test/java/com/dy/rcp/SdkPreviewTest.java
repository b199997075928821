/*
 * Robolectric tests that give CPreviewActivity intents from previewFile or previewLocalFile and
 * follow each file kind to where it opens: the next screen, captured by next(), or a view inside
 * the preview itself. Before each test, setUp points the sdk at StubServer, fetches a token, and
 * adds five extension-to-MIME mappings to MimeTypeMap, which starts empty under Robolectric. Each
 * test then builds the captured screen and drives it: paging and saving document pages, playing a
 * presigned video from a saved position, loading text into a web view, playing local audio, and
 * downloading an unknown file with progress before opening it elsewhere. The last test checks
 * getPreviewType on its own, and find() reaches views the tests look up by type.
 */
package com.dy.rcp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.activity.CPhotoViewActivity;
import com.dy.sdk.activity.CPlayVideoActivity;
import com.dy.sdk.activity.CPreviewActivity;
import com.dy.sdk.activity.WebViewActivity;
import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CVideoRecordUtil;
import com.dy.sdk.utils.VoicePlayer;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;

import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P2's file preview (CPreviewActivity) on the stand-in's file server: the server's info decides the kind, and each
 * kind opens where the sdk sends it (document pages in the photo viewer, an Ali video presigned and played from where
 * it was left, text in the web view, audio in the audio bar, anything else downloaded and handed to another app).
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = com.dy.test.shadows.ShadowLiveSurfaceView.class)
public class SdkPreviewTest {
    /**
     * Reassigned in setUp before each test.
     */
    private Application app;
    /**
     * A fresh token for each test, passed to every previewFile call.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.pointAtStandIn(app);
        token = SdkTestSupport.token();
        // the device's MIME table
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        shadowOf(mime).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
        shadowOf(mime).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(mime).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(mime).addExtensionMimeTypeMapping("txt", "text/plain");
        shadowOf(mime).addExtensionMimeTypeMapping("pdf", "application/pdf");
    }

    /** The screen that activity starts next, waiting up to 10 s for the stand-in's replies. */
    static Intent next(final Activity activity) {
        // The peek leaves the intent in place while polling for up to 10 s; getNextStartedActivity
        // then removes it, so a second call would see the screen after this one.
        Screen.settle(10000, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // If nothing started, the failure message names the activity and lists its texts, so the
        // screen it stopped on can be seen.
        assertNotNull(activity.getClass().getSimpleName() + " opens a screen: " + Screen.texts(activity), next);
        return next;
    }

    static String text(Activity a, int id) {
        // The view must be a TextView: a missing id throws a NullPointerException and any other
        // view type throws a ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void documentPagesOpenInThePhotoViewerThatPagesAndSaves() throws Exception {
        // A TYPE_DOC pdf under BASE is turned into its page images and handed on to the photo
        // viewer.
        Intent preview = CPreviewActivity.previewFile(app, CPreviewActivity.TYPE_DOC,
                StubServer.BASE + "fs/pub/p101.pdf", "第一章讲义", token);
        Intent photos = next(Robolectric.buildActivity(CPreviewActivity.class, preview).setup().get());
        assertEquals(CPhotoViewActivity.class.getName(), photos.getComponent().getClassName());
        final ArrayList<String> pages = photos.getStringArrayListExtra(CPhotoViewActivity.PHOTO_URL_LIST);
        assertEquals(3, pages.size());

        CPhotoViewActivity viewer = Robolectric.buildActivity(CPhotoViewActivity.class, photos).setup().get();
        // Page labels count from 1, so the ViewPager's index 1 below shows "2".
        assertEquals("1", text(viewer, R.id.tv_page_current));
        assertEquals("3", text(viewer, R.id.tv_page_count));
        ((ViewPager) viewer.findViewById(R.id.photo_viewpager)).setCurrentItem(1);
        assertEquals("2", text(viewer, R.id.tv_page_current));
        // The save is only tried once the second page's cache file exists, so it has that page's
        // bytes to write.
        assertTrue("the second page is fetched", Screen.settle(10000, () -> H.cacheFile(app, pages.get(1)).isFile()));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.tv_top_right).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("图片成功保存至："));
        // The saved path is the toast text minus its fixed prefix, and its bytes must equal a
        // fresh fetch of the same page URL.
        File saved = new File(toast.substring("图片成功保存至：".length()));
        assertArrayEquals(SdkTestSupport.fetch(pages.get(1)), Files.readAllBytes(saved.toPath()));
        System.out.println("document pages " + pages + ", page 2 saved to " + saved);
    }

    @Test
    public void aliVideoIdIsPresignedOnTheStandInAndPlaysFromWhereItWasLeft() throws Exception {
        // A 24-character id with no http, which is the form sent for presigning.
        String fid = "5c1a00000000000000000003";
        Intent play = next(Robolectric.buildActivity(CPreviewActivity.class,
                CPreviewActivity.previewFile(app, CPreviewActivity.TYPE_VIDEO, fid, "课程导学", token)).setup().get());
        assertEquals(CPlayVideoActivity.class.getName(), play.getComponent().getClassName());
        String url = play.getStringExtra("Path");
        // The path must hold the object key built from the id, and the query must carry a
        // Signature.
        assertTrue(url, url.contains("/" + "kuxiao-video/video/" + fid + ".mp4?") && url.contains("Signature="));
        assertArrayEquals("the presigned URL reads the object from the stand-in's store",
                "ftypmp42 课程导学".getBytes("UTF-8"), SdkTestSupport.fetch(url));
        // Only the OSSAccessKeyId value is swapped (the pattern stops at the next &), and the
        // fetch then returns null, so the signature is bound to the key.
        assertEquals(null, SdkTestSupport.fetch(url.replaceAll("OSSAccessKeyId=[^&]+", "OSSAccessKeyId=STS.forged")));

        // A position of 42000 ms is stored for this exact URL before the player starts, so the
        // player resumes from it.
        CVideoRecordUtil.getInstance().saveVideoRecord(app.getFilesDir() + "/video_record.txt", url, 42000);
        final CPlayVideoActivity player = Robolectric.buildActivity(CPlayVideoActivity.class, play).setup().get();
        assertEquals("课程导学", text(player, R.id.tv_video_title));
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.sv_detail);
        SurfaceHolder holder = surface.getHolder();
        // surfaceCreated is called by hand on each registered callback; the list is copied first,
        // so a callback that changes the registrations can't break the loop.
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        // A prefix of "00:4" accepts 00:40 to 00:49, which leaves room for the clock to move on
        // from 00:42 during the wait.
        assertTrue("plays on from 00:42: " + text(player, R.id.tv_real_time_video),
                Screen.settle(5000, () -> text(player, R.id.tv_real_time_video).startsWith("00:4")));
        // The total of one minute is the video's full length, shown after a slash.
        assertEquals("/01:00", text(player, R.id.tv_all_time_video));
    }

    @Test
    public void aliIdIsOnly24CharactersThatAreNoHttpAddress() throws Exception {
        // 24 characters, no http: an Ali id the file server does not know, so fetching its STS fails
        CPreviewActivity unknownId = Robolectric.buildActivity(CPreviewActivity.class,
                CPreviewActivity.previewFile(app, CPreviewActivity.TYPE_VIDEO, "000000000000000000000000", "x", token))
                .setup().get();
        // Polls for up to 5 s until the latest toast reads "error".
        assertTrue(Screen.settle(5000, () -> "error".equals(ShadowToast.getTextOfLatestToast())));
        // the spinner gives way to a status line whose tap resolves the id again
        assertEquals("请求失败, 点击重试", text(unknownId, R.id.tv_result));
        assertEquals(View.GONE, unknownId.findViewById(R.id.loading).getVisibility());
        // The reset is needed so the retry must raise a new toast, since the old "error" would
        // pass the wait at once.
        ShadowToast.reset();
        unknownId.findViewById(R.id.tv_result).performClick();
        assertTrue(Screen.settle(5000, () -> "error".equals(ShadowToast.getTextOfLatestToast())));
        // a 24-character http address and a 23-character name are public names, asked of the file's info
        assertEquals(24, "http://localhost/abc.mp4".length());
        for (String path : new String[] {"http://localhost/abc.mp4", "00000000000000000000000"}) {
            final CPreviewActivity pub = Robolectric.buildActivity(CPreviewActivity.class,
                    CPreviewActivity.previewFile(app, CPreviewActivity.TYPE_VIDEO, path, "x", token)).setup().get();
            assertTrue(path, Screen.settle(5000, () -> "请求失败, 点击重试".equals(text(pub, R.id.tv_result))));
        }
        // The unknown id never opened another screen, even after its retry.
        assertEquals(null, shadowOf(unknownId).getNextStartedActivity());
    }

    @Test
    public void textOpensInTheWebViewAndAudioInTheAudioBar() throws Exception {
        String fid = "5c1a00000000000000000004";
        // This overload, with a name and a separate fid, returns a WebViewActivity intent straight
        // away and does not go through CPreviewActivity.
        Intent text = CPreviewActivity.previewFile(app, CPreviewActivity.TYPE_TEXT, null, "学习笔记", fid, token);
        assertEquals(WebViewActivity.class.getName(), text.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, text).setup().get();
        // The WebView has no id looked up here, so it is found by its type.
        WebView webView = find(web.getWindow().getDecorView(), WebView.class);
        // The expected URL is the sdk's file load URL with "&type=mdview" added; the fetch below
        // checks that it serves the note's text.
        String url = CConfigUtil.getFileLoadUrl(token, fid) + "&type=mdview";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(new String(SdkTestSupport.fetch(url), "UTF-8").contains("第一章：变量与类型。"));

        File audio = new File(app.getFilesDir(), "听力练习.mp3");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write("ID3 听力练习".getBytes("UTF-8"));
        }
        // The local file's .mp3 name, mapped to audio/mpeg in setUp, makes its Type extra
        // TYPE_AUDIO.
        Intent local = CPreviewActivity.previewLocalFile(app, audio.getPath(), audio.getName());
        assertEquals(CPreviewActivity.TYPE_AUDIO, local.getStringExtra("Type"));
        // The controller is kept so the lifecycle can be driven down to destroy without calling
        // finish().
        ActivityController<CPreviewActivity> barScreen = Robolectric.buildActivity(CPreviewActivity.class, local).setup();
        final CPreviewActivity bar = barScreen.get();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.play_audio_progress_view).getVisibility());
        // Polls for up to 5 s until the total time reads one minute, which means the audio has
        // been prepared.
        assertTrue("the audio plays: " + Screen.texts(bar),
                Screen.settle(5000, () -> "01:00".equals(text(bar, R.id.tv_all_time_sound))));
        assertTrue(bar.findViewById(R.id.iv_file_play_pause).isEnabled());
        // the system closes the screen without finish(): the audio stops with it
        assertTrue(VoicePlayer.getInstance().isPlaying());
        barScreen.pause().stop().destroy();
        assertFalse(VoicePlayer.getInstance().isPlaying());
    }

    @Test
    public void otherFilesDownloadWithProgressAndOpenInAnotherApp() throws Exception {
        // offline, the download can't start, and the user is told so
        Intent xls = CPreviewActivity.previewFile(app, CPreviewActivity.TYPE_UNKNOWN, StubServer.BASE + "fs/pub/p106.xls",
                "成绩表.xls", token);
        CPreviewActivity offline = Robolectric.buildActivity(CPreviewActivity.class, xls).setup().get();
        // The button must show before the network is dropped, so the click below meets the offline
        // check and not a screen still loading.
        assertTrue(Screen.settle(5000, () -> offline.findViewById(R.id.btn_preview_download).getVisibility() == View.VISIBLE));
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The network is null for this one click only and is restored right after, so the later
        // download runs online.
        shadowOf(network).setActiveNetworkInfo(null);
        offline.findViewById(R.id.btn_preview_download).performClick();
        shadowOf(network).setActiveNetworkInfo(online);
        assertTrue(ShadowToast.showedToast("请检查网络是否连接"));

        final List<Float> progress = new ArrayList<>();
        // Registered on the CDownLoad singleton before the download starts, so every progress
        // value from the second preview is recorded.
        CDownLoad.getInstance(app).addLookDownCallBack(new CDownLoad.DownCallBack() {
            public void onSuccess(String downId, String url, String localUrl, DlmC dlmC, HResp hResp) {
            }

            public void onProcess(DlmC dlmC, float speed, float pro) {
                progress.add(pro);
            }

            public void onError(DlmC dlmC, String localUrl, Throwable throwable) {
            }
        });
        // A fresh preview of the same intent, so this download is not tied to the first screen's
        // failed attempt.
        final CPreviewActivity preview = Robolectric.buildActivity(CPreviewActivity.class, xls).setup().get();
        final Button button = (Button) preview.findViewById(R.id.btn_preview_download);
        assertTrue(Screen.settle(5000, () -> button.getVisibility() == View.VISIBLE));
        assertEquals("该文件暂不支持预览", text(preview, R.id.tv_result));
        assertTrue(button.getText().toString(), button.getText().toString().startsWith("下载（"));

        button.performClick();
        // Polls for up to 10 s until the button's label becomes the open-with label, which marks
        // the download as complete.
        assertTrue(Screen.settle(10000, () -> "用其他应用打开".equals(button.getText().toString())));
        // The file lands under the app's external files dir, in download/ and under its display
        // name.
        File file = new File(app.getExternalFilesDir(null), "download/成绩表.xls");
        assertEquals("姓名,成绩\n张三,90\n李四,85\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // The last progress value must be exactly 1f, so the callback reported completion and not
        // just a partial step.
        assertTrue(progress.toString(), !progress.isEmpty() && progress.get(progress.size() - 1) == 1f);

        button.performClick();
        // The second click, once the file is present, sends an ACTION_VIEW intent whose data path
        // is the downloaded file.
        Intent open = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(file.getPath(), open.getData().getPath());
    }

    @Test
    public void previewKindComesFromTheMimeTypeThenTheDocumentSuffixes() {
        assertEquals(CPreviewActivity.TYPE_IMG, CPreviewActivity.getPreviewType("a.png"));
        assertEquals(CPreviewActivity.TYPE_VIDEO, CPreviewActivity.getPreviewType("a.mkv"));
        assertEquals(CPreviewActivity.TYPE_TEXT, CPreviewActivity.getPreviewType("main.go"));
        assertEquals(CPreviewActivity.TYPE_AUDIO, CPreviewActivity.getPreviewType("a.mp3"));
        assertEquals(CPreviewActivity.TYPE_DOC, CPreviewActivity.getPreviewType("a.pptx"));
        assertEquals(CPreviewActivity.TYPE_UNKNOWN, CPreviewActivity.getPreviewType("a.rar"));
        // A name without any extension gives TYPE_UNKNOWN, just as an unsupported extension like
        // rar does.
        assertEquals(CPreviewActivity.TYPE_UNKNOWN, CPreviewActivity.getPreviewType("archive"));
    }

    static <T extends View> T find(View root, Class<T> type) {
        // A depth-first, pre-order walk: the root itself is tested first, then each child subtree
        // in index order.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                // The first match found wins, so a later sibling's match is never reached.
                if (t != null) {
                    return t;
                }
            }
        }
        // Returned for a leaf that doesn't match and for a group with no matching descendant.
        return null;
    }
}
