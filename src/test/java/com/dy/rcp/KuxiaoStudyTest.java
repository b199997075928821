/*
 * Drives the course-study flow end to end under Robolectric against the stub server. A seeded
 * login is written to the device store, the home screen opens on its second tab, and a course row
 * is tapped. The intent that tap starts is parcelled and replayed to build the study screen. The
 * tests then call the page's JavaScript bridge reflectively on a thread of its own and check which
 * screen each call starts. They also use the note editor, once with a failing HTTP client swapped
 * in, and follow a course that has no study group. The static helpers all run on the shared test
 * application, so their order matters: login first, then screens.
 */
package com.dy.rcp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dy.db.DataHelper;
import com.dy.db.UserInfo;
import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.CourseDynamicActivity;
import com.dy.rcp.activity.CourseNewLinkActivity;
import com.dy.rcp.activity.CourseNewVideoActivity;
import com.dy.rcp.activity.PhotoViewPagerActivity;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcpsdk.R;
import com.dy.sdk.crosswalk.XWebLayout;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.RealTabHost;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Studying a course, from P2's start as the seeded student 1001 who joined "Java 编程入门": 我的学习 opens the
 * study page, the page's NativeJsInterface calls open what the code routes them to, the directory jumps in the
 * page, and a note written there shows in the course's note list.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class KuxiaoStudyTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test, since every study page URL checked below begins with
        // StubServer.BASE.
        StubServer.start();
    }

    /** What a login leaves on the device (as LoginActivity stores it): the user's id, token and sso record. */
    static void loginAs(int uid, String usr, String token) {
        // Builds the attrs JSON by concatenation, so usr must hold no quote or backslash;
        // loginAs(1001, "13800000001", t) stores
        // {"tid":1001,"usr":"13800000001","status":"0","attrs":[]}.
        UserInfo info = new UserInfo();
        info.setUserId(uid);
        info.setToken(token);
        info.setAttrs("{\"tid\":" + uid + ",\"usr\":\"" + usr + "\",\"status\":\"0\",\"attrs\":[]}");
        // Saved against the test application, so it must happen before the activity that reads the
        // login is built.
        new DataHelper(RuntimeEnvironment.getApplication()).SaveUserInfo(info);
    }

    /** P2 started as a tap on its icon, on its 我的学习 tab once the courses of the given type are listed. */
    static StudentMainActivity myStudy(String listed) {
        // Built from KuxiaoStartTest.launch(), the launcher intent; the tab at index 1 is clicked,
        // then the wait lasts up to 10000 ms until the listed text is on screen, and its condition
        // is already true when listed is null.
        StudentMainActivity home = Robolectric.buildActivity(StudentMainActivity.class, KuxiaoStartTest.launch()).setup().get();
        ((FragmentTabHost) home.findViewById(R.id.main_activity_tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        Screen.settle(10000, () -> listed == null || Screen.texts(home).contains(listed));
        return home;
    }

    /** The view showing text under root, or null. */
    static View withText(View root, String text) {
        // Depth-first match on the exact full text of a visible TextView (EditText and Button
        // included as subclasses); visibility is checked only on the matching node, so children of
        // a hidden group are still searched.
        if (root.getVisibility() == View.VISIBLE && root instanceof android.widget.TextView
                && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        // The instanceof test in the loop condition gives leaf views zero iterations; the first
        // match in child order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** The row that shows text, of a list with the given id (pages of a pager may share one). */
    static View row(Activity on, int list, String text) {
        View row = row(on.getWindow().getDecorView(), list, text);
        // Fails with the whole screen's texts so a missing row shows what was listed instead.
        if (row == null) throw new AssertionError(text + " is not listed: " + Screen.texts(on));
        return row;
    }

    // Only a shown ListView with the given id counts, so a hidden pager page reusing the id cannot
    // supply the row; only attached children are searched, so a row scrolled out of view is not
    // found.
    private static View row(View v, int list, String text) {
        if (v.getId() == list && v instanceof ListView && v.isShown()) {
            for (int i = 0; i < ((ListView) v).getChildCount(); i++) {
                if (withText(((ListView) v).getChildAt(i), text) != null) return ((ListView) v).getChildAt(i);
            }
        }
        // Recursion continues into every group, including a matching ListView whose rows did not
        // match.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = row(((ViewGroup) v).getChildAt(i), list, text);
            if (r != null) return r;
        }
        return null;
    }

    /** Taps the row of list that shows text (its item view, or the view id in it), and returns the screen it starts. */
    static Intent tapRow(Activity on, int list, String text, int id) {
        View row = row(on, list, text);
        // An id of 0 means the row itself is tapped as a list item, with its position taken from
        // the ListView, which must be the row's direct parent; otherwise the view with that id
        // inside the row is clicked.
        if (id == 0) {
            ListView lv = (ListView) row.getParent();
            lv.performItemClick(row, lv.getPositionForView(row), 0);
        } else {
            row.findViewById(id).performClick();
        }
        Screen.settle(200, null);
        // Consumes the started intent from the shadow's queue, so a second call returns the next
        // one, or null if nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen an intent names, with the intent as the system hands it over: written to a parcel and read back. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks that a screen was started and that it is the expected class before building it.
        assertNotNull(type.getSimpleName() + " is opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Parcel p = Parcel.obtain();
        // Writing the intent to a parcel makes an extra that cannot be marshalled throw here, as
        // it would on a device.
        intent.writeToParcel(p, 0);
        // Rewinds to the start so the read sees what was just written.
        p.setDataPosition(0);
        Intent sent = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // The rebuilt copy, not the original object, goes to the activity, so no shared references
        // survive.
        return Robolectric.buildActivity(type, sent).setup().get();
    }

    /** The study page of Java 编程入门, opened from 我的学习 as the student with this token taps it. */
    static CourseContentActivity studyJava(String token) {
        // Student 1001 is the one seeded as having joined Java 编程入门, so the row exists once the
        // list loads.
        loginAs(1001, "13800000001", token);
        StudentMainActivity home = myStudy("Java 编程入门");
        return open(CourseContentActivity.class, tapRow(home, R.id.courseHasbuyListView, "Java 编程入门",
                R.id.coursemine_item_courseMine_layout));
    }

    @Test
    public void studyPageRoutesItsBridgeCallsAndDirectory() throws Exception {
        CourseContentActivity study = studyJava("seed-token-1001");
        WebView web = (WebView) ((XWebLayout) study.findViewById(R.id.course_xweblayout)).getInstance();
        String page = shadowOf(web).getLastLoadedUrl();
        // The page is served from the stub server's rcp path with the course id 101 and the login
        // token appended.
        assertEquals(StubServer.BASE + "rcp/courseContent.html?cid=101&token=seed-token-1001", page);
        // The bridge object is looked up by the name under which the study screen registered it on
        // the web view.
        Object bridge = shadowOf(web).getJavascriptInterface("NativeJsInterface");
        assertNotNull("the page reaches the app through NativeJsInterface", bridge);

        // each resource on the page calls the bridge as its onclick says
        String html;
        // Reads the same page straight from the stub server to learn which bridge calls its links
        // make.
        try (InputStream in = new URL(page).openStream()) {
            html = new String(readAll(in), StandardCharsets.UTF_8);
        }
        // Group 1 is the bridge method, group 2 the raw argument text (lazy, so it ends at the
        // first ")'>"), and group 3 the link text up to the next '<';
        // onclick='NativeJsInterface.clickVideo("v.mp4")'>课程视频< gives clickVideo, "v.mp4", 课程视频.
        Matcher calls = Pattern.compile("NativeJsInterface\\.(\\w+)\\((.*?)\\)'>([^<]*)<").matcher(html);
        List<String> routed = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        while (calls.find()) {
            // The arguments are wrapped in brackets and parsed as a JSON array, so the page must
            // write them as valid JSON.
            call(bridge, calls.group(1), JsonParser.parseString("[" + calls.group(2) + "]").getAsJsonArray());
            Screen.settle(100, null);
            Intent next = shadowOf(app).getNextStartedActivity();
            // Records "text->SimpleName" after stripping the package, or "inline" when the call
            // started no screen.
            routed.add(calls.group(3) + "->" + (next == null ? "inline" : next.getComponent().getClassName().replaceAll(".*\\.", "")));
            switch (calls.group(1)) {
                case "clickOnePhoto":
                case "clickPhotoDoc":
                    PhotoViewPagerActivity photos = open(PhotoViewPagerActivity.class, next);
                    String[] urls = next.getStringArrayExtra("PhotoUrl");
                    // The photo screen's page count must equal the number of URLs handed over in
                    // the PhotoUrl extra.
                    assertEquals(Integer.toString(urls.length),
                            ((android.widget.TextView) photos.findViewById(R.id.tv_page_count)).getText().toString());
                    assertTrue(Screen.texts(photos).contains("课程学习"));
                    break;
                case "clickVideo":
                    // the video plays on the study page itself, once its surface is there
                    assertEquals(View.VISIBLE, study.findViewById(R.id.frame_dialog_video).getVisibility());
                    String video = JsonParser.parseString("[" + calls.group(2) + "]").getAsJsonArray().get(0).getAsString();
                    // Registers a 90000 ms duration for the video's data source; 90000 ms is 90 s,
                    // shown as "/01:30".
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(90000, 0));
                    SurfaceView surface = (SurfaceView) study.findViewById(R.id.sv_course_detail);
                    // The fake surface holder never creates a surface by itself, so its callbacks
                    // are fired by hand to let playback start.
                    for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                        cb.surfaceCreated(surface.getHolder());
                    }
                    Screen.settle(100, null);
                    assertEquals("/01:30", ((android.widget.TextView) study.findViewById(R.id.tv_video_all_time)).getText().toString());
                    break;
                case "clickLink":
                    // the link's own screen shows it in its web view
                    Activity link = next.getComponent().getClassName().endsWith("VideoActivity")
                            ? open(CourseNewVideoActivity.class, next) : open(CourseNewLinkActivity.class, next);
                    // (the link screen would download Crosswalk first; where that fails it shows the page in the system web view)
                    XWebLayout shows = (XWebLayout) link.findViewById(link instanceof CourseNewVideoActivity ? R.id.wv_video : R.id.course_xwalkview);
                    // Waits up to 5000 ms for the web view to exist and to have loaded something,
                    // since it is created after the screen starts.
                    Screen.settle(5000, () -> shows.getInstance() != null && shadowOf((WebView) shows.getInstance()).getLastLoadedUrl() != null);
                    assertEquals(JsonParser.parseString("[" + calls.group(2) + "]").getAsJsonArray().get(0).getAsString(),
                            shadowOf((WebView) shows.getInstance()).getLastLoadedUrl());
                    break;
                default:
                    // Every other bridge method is expected to start the exercise screen with
                    // paper 3001 and bank 201; 0 is the default for a missing extra.
                    assertEquals(3001, next.getIntExtra("paperId", 0));
                    assertEquals(201, next.getIntExtra("bankId", 0));
            }
        }
        System.out.println("P2 study page bridge: " + routed);
        // The order is that of the links in the page's HTML, since the matcher walks it front to
        // back.
        assertEquals("[Java 图标->PhotoViewPagerActivity, 课程视频->inline, 讲义->PhotoViewPagerActivity, "
                + "视频讲解->CourseNewVideoActivity, 扩展阅读->CourseNewLinkActivity, 课后练习->EbsMainActivity]", routed.toString());
        // what the page may hand over wrongly: no photo, the link "null", a video path on the course server
        call(bridge, "clickPhotoDoc", JsonParser.parseString("[[]]").getAsJsonArray());
        assertEquals("服务器资源没有找到，请尝试重新进入学习页", ShadowToast.getTextOfLatestToast());
        call(bridge, "clickLink", JsonParser.parseString("[\"null\", 1]").getAsJsonArray());
        // A link of "null" starts nothing.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        call(bridge, "clickVideo", JsonParser.parseString("[\"video/play?vid=7\"]").getAsJsonArray());
        // A relative video path is prefixed with the server's rcp address, and the token is joined
        // with '&' because the path already has a query.
        assertEquals(StubServer.BASE + "rcp/video/play?vid=7&token=seed-token-1001", ReflectionHelpers.getField(study, "videoUrl"));

        // the directory: before the page has loaded a tap only closes it; after, it jumps in the page
        Screen.settle(5000, () -> ReflectionHelpers.getField(study, "directoryContent") != null);
        tapSection(study, "1.2 第一个程序");
        // The page has not reported finishing yet, so the tap only closes the directory and loads
        // nothing new.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Reports the page as finished by hand, which enables jumping inside it.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        tapSection(study, "1.2 第一个程序");
        // After the page has finished, the same tap loads a javascript: URL that calls jumpPage
        // with "12".
        assertEquals("javascript:jumpPage(\"12\")", shadowOf(web).getLastLoadedUrl());
    }

    /** Opens the directory, opens the first chapter and taps the section. */
    static void tapSection(CourseContentActivity study, String section) {
        // The directory opens as a popup, so its list is found through getPopuWindow rather than
        // the activity's views.
        study.findViewById(R.id.rela_directory).performClick();
        Screen.settle(300, null);
        ExpandableListView dir = study.getPopuWindow().getContentView().findViewById(R.id.chapter_section_explistview);
        ((View) withText(dir, "第一章 Java 简介").getParent()).findViewById(R.id.more_ico).performClick();
        Screen.settle(300, null);
        View row = withText(dir, section);
        // Taps the section as an item of the expandable list, with its flat position taken from
        // the list.
        dir.performItemClick(row, dir.getPositionForView(row), 0);
        Screen.settle(300, null);
    }

    @Test
    public void aNoteWrittenInTheCourseShowsInItsNoteList() {
        CourseContentActivity study = studyJava("seed-token-1001");
        // lin_note shows the note editor that the following lines fill.
        study.findViewById(R.id.lin_note).performClick();
        EditText note = (EditText) study.findViewById(R.id.et_course_content_edit_note);

        // an empty note is refused and nothing is sent
        note.setText("   ");
        study.findViewById(R.id.btn_course_content_send_note).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        note.setText("变量要先声明再使用");
        study.findViewById(R.id.btn_course_content_send_note).performClick();
        // Waits up to 5000 ms for the save toast; a successful save clears the editor.
        Screen.settle(5000, () -> "笔记保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", note.getText().toString());

        // a save that fails is told, and the note stays to be sent again
        note.setText("接口要先定义再实现");
        okhttp3.OkHttpClient client = org.cny.awf.net.http.H.client();
        // Replaces the static field client of H with a copy whose interceptor throws IOException,
        // so the next save fails.
        ReflectionHelpers.setStaticField(org.cny.awf.net.http.H.class, "client", client.newBuilder().addInterceptor(chain -> {
            throw new java.io.IOException("offline");
        }).build());
        try {
            study.findViewById(R.id.btn_course_content_send_note).performClick();
            Screen.settle(5000, () -> "笔记保存失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally, so a failed wait or assertion cannot leave the throwing client
            // for later tests.
            ReflectionHelpers.setStaticField(org.cny.awf.net.http.H.class, "client", client);
        }
        assertEquals("笔记保存失败", ShadowToast.getTextOfLatestToast());
        // After the failure the loading dialog is dismissed and the text is kept for a resend.
        assertFalse("the loading dialog is gone", ShadowDialog.getLatestDialog().isShowing());
        assertEquals("接口要先定义再实现", note.getText().toString());
        // dispatchKeyEvent returns false when the screen does not consume the key.
        assertFalse("a volume key is left to the system", study.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // the course's community, 笔记 page
        study.findViewById(R.id.rela_dynamic).performClick();
        // rela_dynamic starts the course's community screen, which is built from the parcelled
        // intent like the others.
        CourseDynamicActivity community = open(CourseDynamicActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        community.findViewById(R.id.cdy_note).performClick();
        // Waits up to 5000 ms until the note saved above appears in the 笔记 list.
        Screen.settle(5000, () -> Screen.texts(community).contains("变量要先声明再使用"));
        List<String> shown = Screen.texts(community);
        System.out.println("P2 course notes: " + shown);
        assertTrue(shown.toString(), shown.contains("变量要先声明再使用") && shown.contains("System.out.println 打印一行文字。"));
        // The new note must come before the seeded one, so the list is newest first.
        assertTrue("the newest note comes first", shown.indexOf("变量要先声明再使用") < shown.indexOf("System.out.println 打印一行文字。"));
    }

    /** Calls a bridge method with the page's arguments (strings, numbers, an array of strings). */
    static void call(Object bridge, String name, JsonArray args) throws Exception {
        // getMethods includes inherited public methods; the first one with a matching name and
        // argument count is used.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    JsonElement a = args.get(i);
                    Class<?> t = m.getParameterTypes()[i];
                    // An int parameter gets the JSON number, a String[] is read by Gson, and every
                    // other type is passed as the element's string.
                    values[i] = t == int.class ? (Object) a.getAsInt() : t == String[].class
                            ? new com.google.gson.Gson().fromJson(a, String[].class) : a.getAsString();
                }
                m.setAccessible(true);
                // as on a device, the page calls the bridge on a thread of its own
                Throwable[] thrown = new Throwable[1];
                // On a device the page calls the bridge off the main thread, so the call runs on a
                // thread of its own.
                Thread page = new Thread(() -> {
                    try {
                        m.invoke(bridge, values);
                    } catch (Throwable e) {
                        // A lambda cannot throw checked exceptions, so the error is kept in the
                        // one-element array and rethrown on the test thread; reflection wraps the
                        // bridge's own exception in InvocationTargetException.
                        thrown[0] = e;
                    }
                });
                page.start();
                // join makes the call finish before the settle below runs the UI work it posted.
                page.join();
                Screen.settle(100, null);
                if (thrown[0] != null) {
                    throw new AssertionError(name + " on the bridge's thread", thrown[0]);
                }
                return;
            }
        }
        // Reached when no method has the name and argument count, so a wrongly spelled call fails
        // loudly.
        throw new AssertionError("no bridge method " + name + "/" + args.size());
    }

    @Test
    public void aCourseWithoutAStudyGroupAsksAFewTimesAndTheClosedPageHearsNoMessages() throws Exception {
        // Student 1002 is seeded with 会计基础, a course without a study group.
        loginAs(1002, "13800000003", "seed-token-1002");
        StudentMainActivity home = myStudy("会计基础");
        List<String> asked = new ArrayList<>();
        okhttp3.OkHttpClient client = org.cny.awf.net.http.H.client();
        ReflectionHelpers.setStaticField(org.cny.awf.net.http.H.class, "client", client.newBuilder().addInterceptor(chain -> {
            // Records each get-grp-info request and passes every request on unchanged.
            if (chain.request().url().toString().contains("get-grp-info")) asked.add(chain.request().url().toString());
            return chain.proceed(chain.request());
        }).build());
        try {
            ActivityController<CourseContentActivity> page = Robolectric.buildActivity(CourseContentActivity.class,
                    tapRow(home, R.id.courseHasbuyListView, "会计基础", R.id.coursemine_item_courseMine_layout)).setup();
            Screen.settle(3000, null);
            assertEquals("课程没有学习群", ShadowToast.getTextOfLatestToast());
            // Within the 3000 ms settle, the group info is asked exactly three times before the
            // toast is shown.
            assertEquals(asked.toString(), 3, asked.size());

            // The screen is taken through pause, stop and destroy before the broadcast, so only an
            // unregistered receiver can explain the result.
            page.pause().stop().destroy();
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("ON_IMC"));
            Screen.settle(100, null);
            // The red point stays GONE, so the destroyed screen did not react to ON_IMC.
            assertEquals(View.GONE, page.get().findViewById(R.id.iv_red_point).getVisibility());
        } finally {
            // Restores the original client whether or not the assertions passed.
            ReflectionHelpers.setStaticField(org.cny.awf.net.http.H.class, "client", client);
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at the end of the stream; 0 cannot occur with an 8192-byte buffer, so
        // the loop ends only there.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
