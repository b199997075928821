/*
 * Robolectric tests of three sdk features: the RecordMergeView voice recorder driven by touches
 * and clicks, the LivePlayerFragment starting the stream of a live, and Cocos2dDownResUtil
 * downloading, checking and unpacking a resource package. Before each test, setUp takes the
 * application, points the sdk through SdkTestSupport.pointAtStandIn and fetches a token, which
 * only the live player's arguments use. The config puts RecordingMediaRecorder and
 * ShadowTXCCommonUtil in place and instruments the two com.tencent packages. The player's stream
 * start is confirmed through the SDK's own log listener, and the Cocos package through the files
 * it leaves on disk.
 */
package com.dy.rcp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dy.rcp.activity.CommonFragmentActivity;
import com.dy.sdk.R;
import com.dy.sdk.cocos.Cocos2dDownResUtil;
import com.dy.sdk.rtmp.LivePlayerFragment;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.view.record.OnRecordListener;
import com.dy.sdk.view.record.Record;
import com.dy.sdk.view.record.RecordMergeView;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.RecordingMediaRecorder;
import com.dy.test.shadows.ShadowTXCCommonUtil;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLiveBaseListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sdk's voice recorder, as far as Robolectric runs Android's recorder and player, its live player on the served
 * LiteAV SDK, and its Cocos resource packages. The LiteAV SDK's classes are Java 7 class files built for Android,
 * without the stack map frames the JVM's verifier asks of them: Robolectric instruments their packages, which writes
 * the frames, and leaves their native methods empty; ShadowTXCCommonUtil gives the SDK version its native part holds.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RecordingMediaRecorder.class, ShadowTXCCommonUtil.class},
        instrumentedPackages = {"com.tencent.rtmp", "com.tencent.liteav"})
public class SdkMediaToolsTest {
    // Reassigned by setUp before each test, so no test sees another test's application reference.
    private Application app;
    // Only the live player test reads this; it goes into the fragment's arguments.
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.pointAtStandIn(app);
        token = SdkTestSupport.token();
    }

    @Test
    public void voiceIsRecordedPlayedBackAndSent() {
        // Granted on the application's shadow before the view is built, so the recorder's
        // permission check passes from the start.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A bare Activity is enough, because the view under test replaces its content.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecordMergeView merge = new RecordMergeView(host);
        host.setContentView(merge);
        // A one-element array lets the anonymous listener store the sent record from inside it,
        // since a captured local must be effectively final.
        final Record[] sent = new Record[1];
        merge.setOnRecordListener(new OnRecordListener() {
            public void onStatRecord() {
            }

            public void onSendRecord(Record record) {
                sent[0] = record;
            }

            public void onResetRecord() {
            }

            public void onCancelRecord() {
            }
        });
        // The settle lets layout run, so the microphone's location and size below are real numbers
        // and not zeros.
        Screen.settle(500, null);
        // the first page is hold-to-talk: a finger presses its microphone, holds it and lets go there
        View mic = merge.findViewById(R.id.btn_microphone);
        int[] at = new int[2];
        mic.getLocationOnScreen(at);
        // The touch point is the microphone's centre in screen coordinates; for example, a button
        // at (40, 1000) that is 200 by 100 px gives (140, 1050).
        float x = at[0] + mic.getWidth() / 2f, y = at[1] + mic.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // DOWN and UP share the same downTime, so the view reads them as one gesture; a meta state
        // of 0 means no modifier keys.
        host.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // After 300 ms the tip shows the preparing label; another 300 ms, then a wait of up to 3
        // s, lets the timer reach 0:01.
        Screen.advance(300);
        assertEquals("准备中", Screen.text(host, R.id.tv_tip));
        Screen.advance(300);
        assertTrue("held: " + Screen.texts(merge), Screen.settle(3000, () -> Screen.texts(merge).contains("0:01")));
        host.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Once the finger lifts, the tip is back to its idle label and the listener has received a
        // record that lasts at least 1000 ms, backed by a non-empty file.
        assertEquals("按住说话", Screen.text(host, R.id.tv_tip));
        assertTrue(sent[0].getDuration() >= 1000);
        assertTrue(new File(sent[0].getPath()).length() > 0);
        System.out.println("held to talk " + sent[0].getPath() + ", " + sent[0].getDuration() + " ms");

        // the second page records from start to stop, plays it back and sends it
        sent[0] = null;
        // tv_recorder switches to the second page, where start and stop are separate taps.
        merge.findViewById(R.id.tv_recorder).performClick();
        merge.findViewById(R.id.btn_start).performClick();
        Screen.advance(300);
        assertTrue("recording: " + Screen.texts(merge), Screen.settle(3000, () -> Screen.texts(merge).contains("0:01")));
        merge.findViewById(R.id.btn_stop).performClick();
        // About one second of recording is shown as 1 followed by a double quote.
        assertEquals("1\"", ((TextView) merge.findViewById(R.id.tv_record_duration)).getText().toString());
        merge.findViewById(R.id.iv_record_play).performClick();
        // Playback gets 500 ms before send, which then hands the same record to the listener.
        Screen.settle(500, null);
        merge.findViewById(R.id.tv_send).performClick();
        assertTrue(sent[0].getDuration() >= 1000);
        assertTrue(new File(sent[0].getPath()).length() > 0);
        System.out.println("recorded " + sent[0].getPath() + ", " + sent[0].getDuration() + " ms");
    }

    @Test
    public void livePlayerStartsTheStreamOfItsLive() {
        // a device on Wi-Fi (on mobile data the player asks first)
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // what the SDK reports through its own log listener
        final List<String> sdkLog = new ArrayList<>();
        // Every log line the SDK reports is kept, so the test can look for its StartPlay entry
        // afterwards.
        TXLiveBase.setListener(new TXLiveBaseListener() {
            @Override
            public void onLog(int level, String module, String log) {
                sdkLog.add(log);
            }
        });
        // The arguments carry the ids "101" and "L101", the live-play type, the token and a title;
        // CommonFragmentActivity hosts the fragment.
        Activity host = Robolectric.buildActivity(CommonFragmentActivity.class, CommonFragmentActivity.getStartIntent(app,
                LivePlayerFragment.class, LivePlayerFragment.setFragmentArguments("101", "L101",
                        LivePlayerFragment.ACTIVITY_TYPE_LIVE_PLAY, token, "直播课"))).setup().get();
        View loading = host.findViewById(R.id.loadingImageView);
        // Within 5 s the loading image shows and the status background stays gone, which means the
        // player went on to play and did not stop on a status screen.
        assertTrue(Screen.texts(host).toString(), Screen.settle(5000, () -> loading.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, host.findViewById(R.id.rel_status_background).getVisibility());
        // the live's stream as the stand-in's liveInfo gives it, an rtmp live (type 0)
        String url = "rtmp://" + URI.create(StubServer.BASE).getHost() + "/live/L101";
        assertTrue(sdkLog.toString(),
                sdkLog.stream().anyMatch(l -> l.contains("StartPlay url = " + url + " playType = 0")));
        System.out.println("live player: " + Screen.texts(host) + ", started " + url);
    }

    @Test
    public void cocosPackageIsDownloadedCheckedAndUnpacked() throws Exception {
        // The static SrrelValue is blanked after setSrrel, so no value left from earlier code
        // reaches the version request.
        CConfigUtil.setSrrel(app, "aikexue");
        CConfigUtil.SrrelValue = "";
        // The call returns before the package is in place; the test then polls for main.js for up
        // to 10 s.
        Cocos2dDownResUtil.getInstance().getCocosResVersion(app);
        final File main = new File(Cocos2dDownResUtil.getLocalCocosFolderPath(app), "exp1/main.js");
        assertTrue(main.getPath(), Screen.settle(10000, main::isFile));
        // The exact content proves that the package's own main.js was unpacked, and not some other
        // file.
        assertEquals("cc.game.run();\nversion 1", new String(Files.readAllBytes(main.toPath()), "UTF-8"));
        assertTrue(new File(main.getParentFile(), "res/readme.txt").isFile());
        assertTrue(Cocos2dDownResUtil.isExpDowned(app, "exp1"));
        String versions = new String(Files.readAllBytes(new File(Cocos2dDownResUtil.getLocalCocosFolderPath(app),
                "versionConifg.json").toPath()), "UTF-8");
        // versionConifg.json is spelled as the sdk writes it; the checks are plain substrings, so
        // they need that compact JSON without spaces.
        assertTrue(versions, versions.contains("\"localVersion\":1.0") && versions.contains("\"downState\":2"));
    }
}
