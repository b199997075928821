/*
 * Drives the sdk's screens and widgets in P2's build under Robolectric and checks what each one
 * hands back: a saved drawing, a report sent twice, a three-level city pick delivered through
 * HandleMsg, the picks of two selector widgets, and the content and media of the test screens.
 * Before each test, setUp points the sdk at StubServer and signs in, so screens that call a server
 * get the stub's answers and the report has a real token. Results come from activity results,
 * toasts, the action log, listeners or the media player's sources, and Screen.settle runs the main
 * looper until they arrive.
 */
package com.dy.rcp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.dy.sdk.R;
import com.dy.sdk.activity.CanvasActivity;
import com.dy.sdk.activity.ReportActivity;
import com.dy.sdk.activity.SelectCityActivity;
import com.dy.sdk.activity.TestBBsActivity;
import com.dy.sdk.activity.testact.CTextViewLoadImgActivity;
import com.dy.sdk.activity.testact.CrossWalkActivity;
import com.dy.sdk.activity.testact.TestCTextViewActivity;
import com.dy.sdk.activity.testact.VideoActivity;
import com.dy.sdk.activity.testact.Web_XWalkActivity;
import com.dy.sdk.bean.BeanSelectKeyValue;
import com.dy.sdk.utils.CollectActionTool;
import com.dy.sdk.view.SelectMultiLayerView;
import com.dy.sdk.view.dialog.SingleSelectPopupWindow;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sdk's tools as P2 starts them: the canvas, the report, the city picker and the selectors, the action log, and
 * the sdk's test screens.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = com.dy.test.shadows.ShadowLiveSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkToolsTest {
    private Application app;
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server addresses are set first, because token() posts its login to StubServer.BASE
        // and needs the server already started.
        SdkTestSupport.pointAtStandIn(app);
        token = SdkTestSupport.token();
    }

    /**
     * Sends one touch straight to v, in v's own coordinates, with the down time and the event time
     * both set to now; a gesture is a DOWN, any number of MOVEs and an UP, sent one after another.
     */
    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void canvasDrawsOverTheImageAndSavesItAsAFile() throws Exception {
        // A blank 400x300 PNG in the app's files is the image the canvas opens.
        File photo = new File(app.getFilesDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final CanvasActivity canvas = Robolectric.buildActivity(CanvasActivity.class,
                CanvasActivity.getJumpIntent(app, photo.getPath())).setup().get();
        View sheet = canvas.findViewById(R.id.canvasView);
        // A horizontal stroke in the canvas view at y 600, from x 100 to x 600.
        touch(sheet, MotionEvent.ACTION_DOWN, 100, 600);
        touch(sheet, MotionEvent.ACTION_MOVE, 600, 600);
        touch(sheet, MotionEvent.ACTION_UP, 600, 600);
        canvas.findViewById(R.id.img_save).performClick();
        // Saving ends with the activity finishing, and settle waits up to 5 s for that; the result
        // intent then carries the saved file's path under RESULT_NAME.
        assertTrue(Screen.settle(5000, canvas::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(canvas).getResultCode());
        String path = shadowOf(canvas).getResultIntent().getStringExtra(CanvasActivity.RESULT_NAME);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull(path, saved);
        int[] at = new int[2];
        sheet.getLocationInWindow(at);
        // The test takes the saved picture to be the bottom part of the window, so top is the
        // number of window rows it leaves out, and subtracting top turns a window y into a picture
        // y; for example, a 1280 px decor view and a 1180 px picture give top 100.
        int top = canvas.getWindow().getDecorView().getHeight() - saved.getHeight();
        // x 350 lies between the stroke's ends at 100 and 600, so the pixel at the view's left
        // edge plus 350, on the stroke's line, is expected to be red.
        assertEquals("the stroke is in the picture", Color.RED, saved.getPixel(at[0] + 350, at[1] + 600 - top));
        System.out.println("canvas saved " + saved.getWidth() + "x" + saved.getHeight() + " to " + path);
    }

    @Test
    public void reportIsSentAndItsScreenIsLoggedAsAnAction() throws Exception {
        // Both reports use this same intent, course 101 with the signed-in token, so the second
        // one is for a course the user has already reported.
        Intent intent = ReportActivity.getJumpIntent(token, "101", app, ReportActivity.TYPE_COURSE);
        intent.putExtra("cId", "101");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        ListView list = (ListView) report.findViewById(R.id.listView);
        // Picks the list row at position 1 before sending.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Logs one action by hand before the send, beside the screen's own show action.
        report.saveAction("bt_send", "report");
        report.findViewById(R.id.bt_send).performClick();
        // The first send must bring the toast "举报成功"; a fresh screen built from the same intent
        // then sends again and must get "已经举报过了", so the server's answer depends on the earlier
        // report.
        assertTrue(Screen.settle(5000, () -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));
        report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        list = (ListView) report.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(1), 1, 1);
        report.findViewById(R.id.bt_send).performClick();
        assertTrue(Screen.settle(5000, () -> "已经举报过了".equals(ShadowToast.getTextOfLatestToast())));

        // getJsonNow gives the logged actions as one JSON array, and each entry becomes
        // key/method/target/cId with an absent field left empty; for example
        // {"key":"ReportActivity","method":"show","target":"ReportActivity","cId":"101"} becomes
        // "ReportActivity/show/ReportActivity/101".
        JsonArray actions = JsonParser.parseString(CollectActionTool.getJsonNow()).getAsJsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonElement e : actions) {
            StringBuilder sb = new StringBuilder();
            for (String k : new String[] {"key", "method", "target", "cId"}) {
                // The key comes first with no slash, and every later field gets a slash before it
                // even when the field is empty, so the four positions stay fixed.
                sb.append(k.equals("key") ? "" : "/").append(e.getAsJsonObject().has(k) ? e.getAsJsonObject().get(k).getAsString() : "");
            }
            seen.add(sb.toString());
        }
        System.out.println("actions logged: " + actions);
        // containsAll lets other logged actions and repeats through; only these two must be
        // present.
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("ReportActivity/show/ReportActivity/101",
                "ReportActivity/ReportActivity/bt_send/101")));
    }

    /** What the picker posts: the places picked. */
    public static class Caller {
        /**
         * Null until HandleMsg delivers the picker's message; the test polls for that.
         */
        List<String> picked;

        /**
         * HandleMsg calls this method for messages posted under the picker's mark while the object
         * is bound. The list is copied here.
         */
        @Mark(SelectCityActivity.MARK_HANDLE)
        public void picked(ArrayList<String> list) {
            picked = new ArrayList<>(list);
        }
    }

    /** Taps the row of the picker's list that shows name. */
    static void tapRow(SelectCityActivity picker, String name) {
        RecyclerView rows = (RecyclerView) picker.findViewById(R.id.selectCityRecyclerView);
        // A RecyclerView only has row children after it is measured and laid out. 720x1280 px is
        // the whole screen of the w360dp-h640dp-xhdpi config, so every row that fits on the screen
        // exists, and a row below that cannot be found.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Screen.texts(rows.getChildAt(i)).contains(name)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        // Reached only when no laid-out row shows name; the message lists the texts that were
        // there.
        throw new AssertionError(name + " not in " + Screen.texts(rows));
    }

    @Test
    public void pickedCityReturnsToTheCallerAndSelectorsGiveTheirPick() {
        Caller caller = new Caller();
        // Bound before the picker starts so that its message reaches caller, and unbound at the
        // end so later pickers don't deliver to it.
        HandleMsg.bind(caller);
        SelectCityActivity level1 = Robolectric.buildActivity(SelectCityActivity.class,
                SelectCityActivity.getJumpIntent(app, new ArrayList<String>())).setup().get();
        // The first level fills its list asynchronously. settle waits for rows; its result is not
        // checked, because if no rows come, tapRow fails and lists the texts it saw.
        Screen.settle(5000, () -> ((RecyclerView) level1.findViewById(R.id.selectCityRecyclerView)).getAdapter().getItemCount() > 0);
        tapRow(level1, "广东");
        // Robolectric does not start the next activity itself: each tap records an intent, and the
        // test takes it and builds the next level by hand.
        SelectCityActivity level2 = Robolectric.buildActivity(SelectCityActivity.class,
                shadowOf(level1).getNextStartedActivity()).setup().get();
        tapRow(level2, "广州");
        SelectCityActivity level3 = Robolectric.buildActivity(SelectCityActivity.class,
                shadowOf(level2).getNextStartedActivity()).setup().get();
        // Tapping a district ends the pick: caller gets one entry, the three names joined with @.
        tapRow(level3, "天河区");
        Screen.settle(1000, () -> caller.picked != null);
        assertEquals(Arrays.asList("广东@广州@天河区"), caller.picked);
        // OK on the last level is expected to finish all three levels; settle with null simply
        // runs the looper for the full second.
        level3.findViewById(R.id.tvOk).performClick();
        Screen.settle(1000, null);
        assertTrue(level1.isFinishing() && level2.isFinishing() && level3.isFinishing());
        HandleMsg.unbind(caller);

        Activity host = Robolectric.buildActivity(TestCTextViewActivity.class).setup().get();
        SingleSelectPopupWindow popup = new SingleSelectPopupWindow(host);
        popup.setData(Arrays.asList("综合", "最新", "最热"));
        final String[] single = new String[1];
        popup.setOnSelectItemListener(select -> single[0] = select);
        ListView one = ((SelectMultiLayerView) popup.getContentView().findViewById(R.id.selectView)).lv_one;
        // The popup is never shown, so its list has no children; the row view is made from the
        // adapter instead. Position 2 is the third item.
        one.performItemClick(one.getAdapter().getView(2, null, one), 2, 2);
        assertEquals("最热", single[0]);

        // bean nests names: 理科 holds 物理 and 化学, 文科 holds 历史, and top is the first layer.
        BeanSelectKeyValue science = bean("理科", bean("物理"), bean("化学"));
        List<BeanSelectKeyValue> top = Arrays.asList(bean("文科", bean("历史")), science);
        SelectMultiLayerView<BeanSelectKeyValue> layers = new SelectMultiLayerView<>(host);
        // Two layers: the first lists top, and the second lists the subList of the row picked in
        // the first.
        layers.setDatas(top, 2);
        final String[] path = new String[1];
        layers.setClickLayerListener((name, layerName, layer, all) -> path[0] = layer + ":" + name + ":" + layerName);
        // Picking 理科 at position 1 fills the second list with its two subjects; null is passed as
        // the clicked view.
        layers.lv_one.performItemClick(null, 1, 1);
        assertEquals(2, layers.lv_two.getAdapter().getCount());
        layers.lv_two.performItemClick(null, 1, 1);
        // The listener is expected to get layer 2, name 化学 and layerName "理科,化学", the picked names
        // of both layers joined with a comma, so path reads "2:化学:理科,化学".
        assertEquals("2:化学:理科,化学", path[0]);
    }

    /**
     * With no sub names, Arrays.asList gives an empty list, so the bean is a leaf.
     */
    static BeanSelectKeyValue bean(String name, BeanSelectKeyValue... sub) {
        BeanSelectKeyValue b = new BeanSelectKeyValue();
        b.setName(name);
        b.setSubList(Arrays.asList(sub));
        return b;
    }

    @Test
    public void testScreensStartByIntentAndShowTheirContent() throws Exception {
        TestBBsActivity bbs = Robolectric.buildActivity(TestBBsActivity.class).setup().get();
        // The address is the bbs setting written in pointAtStandIn plus the page's query, with
        // YOUR_CTOKEN sent as it stands.
        assertEquals(StubServer.BASE + "bbs/phpbb66/index.php?client=android&ctoken=YOUR_CTOKEN",
                shadowOf((android.webkit.WebView) bbs.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(Screen.texts(Robolectric.buildActivity(CTextViewLoadImgActivity.class).setup().get()).containsAll(
                Arrays.asList("0", "1", "2")));
        assertTrue(Screen.texts(Robolectric.buildActivity(TestCTextViewActivity.class).setup().get()).contains(
                "已阅读并同意云平台用户协议"));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
        assertTrue(Screen.texts(video).containsAll(Arrays.asList("视频一", "下载列表", "下载数据库")));
        // its second and third videos: the files of the file server the fs setting names, which the device plays
        List<DataSource> played = new ArrayList<>();
        // Replaces setUp's provider with one that also records every DataSource the player is
        // given. It still reports 60000 ms, which the screen shows as "/01:00".
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        String[][] videos = {{"视频二", "AF5B27DDB47D3968F3014FFDFCCA25D8.mp4"}, {"视频三", "10E9873AB09E06E15E68F662032F3F01.mp4"}};
        // the surface is there before the first tap, so no surfaceCreated follows it
        for (String[] v : videos) {
            // Each title tap is expected to make the player open that file under the fs address.
            // played is cleared after each video so the next check can't pass on the earlier file.
            Screen.tap(video, v[0]);
            String url = StubServer.BASE + "fs/" + v[1];
            assertTrue(v[0] + " plays " + url, Screen.settle(5000, () -> played.contains(DataSource.toDataSource(url))
                    && Screen.text(video, R.id.tv_all_time_video).equals("/01:00")));
            // The fetch must return "ftypmp42 " plus the title, so the address the player opened
            // is one the server really serves.
            assertArrayEquals(("ftypmp42 " + v[0]).getBytes(StandardCharsets.UTF_8), SdkTestSupport.fetch(url));
            played.clear();
        }
        Web_XWalkActivity web = Robolectric.buildActivity(Web_XWalkActivity.class).setup().get();
        assertNotNull(SdkPreviewTest.find(web.getWindow().getDecorView(), android.webkit.WebView.class));
        // the cross-walk screen asks for the engine's download, which is not there: it falls back on the WebView
        final CrossWalkActivity walk = Robolectric.buildActivity(CrossWalkActivity.class).setup().get();
        // Waits up to 10 s for a WebView to appear in the window.
        assertTrue(Screen.settle(10000, () -> SdkPreviewTest.find(walk.getWindow().getDecorView(),
                android.webkit.WebView.class) != null));
    }
}
