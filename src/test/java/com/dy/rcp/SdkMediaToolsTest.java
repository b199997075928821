package com.dy.rcp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.cocos.Cocos2dDownResUtil;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.view.record.OnRecordListener;
import com.dy.sdk.view.record.Record;
import com.dy.sdk.view.record.RecordMergeView;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.RecordingMediaRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sdk's voice recorder, as far as Robolectric runs Android's recorder and player, and its Cocos resource
 * packages. (The live player can't be built under Robolectric: the served LiteAV SDK's TXCloudVideoView fails the
 * JVM's bytecode verification once Robolectric instruments it.)
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = RecordingMediaRecorder.class)
public class SdkMediaToolsTest {
    private Application app;
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.pointAtStandIn(app);
        token = SdkTestSupport.token();
    }

    @Test
    public void voiceIsRecordedPlayedBackAndSent() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecordMergeView merge = new RecordMergeView(host);
        host.setContentView(merge);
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
        Screen.settle(500, null);
        merge.findViewById(R.id.tv_recorder).performClick();
        merge.findViewById(R.id.btn_start).performClick();
        Screen.advance(300);
        assertTrue("recording: " + Screen.texts(merge), Screen.settle(3000, () -> Screen.texts(merge).contains("0:01")));
        merge.findViewById(R.id.btn_stop).performClick();
        assertEquals("1\"", ((TextView) merge.findViewById(R.id.tv_record_duration)).getText().toString());
        merge.findViewById(R.id.iv_record_play).performClick();
        Screen.settle(500, null);
        merge.findViewById(R.id.tv_send).performClick();
        assertTrue(sent[0].getDuration() >= 1000);
        assertTrue(new File(sent[0].getPath()).length() > 0);
        System.out.println("recorded " + sent[0].getPath() + ", " + sent[0].getDuration() + " ms");
    }

    @Test
    public void cocosPackageIsDownloadedCheckedAndUnpacked() throws Exception {
        CConfigUtil.setSrrel(app, "aikexue");
        CConfigUtil.SrrelValue = "";
        Cocos2dDownResUtil.getInstance().getCocosResVersion(app);
        final File main = new File(Cocos2dDownResUtil.getLocalCocosFolderPath(app), "exp1/main.js");
        assertTrue(main.getPath(), Screen.settle(10000, main::isFile));
        assertEquals("cc.game.run();\nversion 1", new String(Files.readAllBytes(main.toPath()), "UTF-8"));
        assertTrue(new File(main.getParentFile(), "res/readme.txt").isFile());
        assertTrue(Cocos2dDownResUtil.isExpDowned(app, "exp1"));
        String versions = new String(Files.readAllBytes(new File(Cocos2dDownResUtil.getLocalCocosFolderPath(app),
                "versionConifg.json").toPath()), "UTF-8");
        assertTrue(versions, versions.contains("\"localVersion\":1.0") && versions.contains("\"downState\":2"));
    }
}
