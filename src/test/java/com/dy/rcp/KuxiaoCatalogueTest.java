/*
 * Robolectric tests that drive the student's catalogue and search screens against a StubServer,
 * which is started once for the class. home() runs the start flow and builds the student home,
 * then waits for a course title to show. follow() takes the intent that the last tap queued on the
 * application, checks which screen it names and builds that activity. The tests share the
 * application's queue of started activities, ShadowLog and a cache file on disk, so each tap is
 * followed by a settle before any assertion reads the screen.
 */
package com.dy.rcp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.activity.AllCourseActivity;
import com.dy.rcp.activity.NewSearchDetailActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.activity.SearchActivity;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcp.cofig.Config;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;

import org.cny.awf.net.http.H;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P2's catalogue and search, from its start as a student: the category menu (cached copy first, then the fresh one),
 * hot words, tips while typing, paged results, the search history and the tag search.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {com.dy.test.shadows.RealTabHost.class,
        com.dy.test.shadows.RealTabHost.Spec.class})
public class KuxiaoCatalogueTest {

    // Runs once before any test in the class, so the server is up before the first screen makes a
    // request.
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** P2's home after its start; each test is a new process, so the sso client forgets an earlier test's context. */
    static StudentMainActivity home() {
        // The sso instance is created on the current test's application before the start flow
        // runs.
        Dysso.createInstance(RuntimeEnvironment.getApplication());
        Intent next = KuxiaoStartTest.launch();
        StudentMainActivity home = Robolectric.buildActivity(StudentMainActivity.class, next).setup().get();
        // Waits up to the given 15000 ms until a known course title is on screen, which shows that
        // the home's course list has loaded.
        Screen.settle(15000, () -> Screen.texts(home).contains("Java 编程入门"));
        return home;
    }

    /** Starts the screen the last tap asked for. */
    static <T extends Activity> T follow(Class<T> screen) {
        // getNextStartedActivity removes the intent from the application's queue, so each started
        // screen is followed once; a second call sees the next intent or null.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen was opened", next);
        // Comparing the component's class name makes a tap that opened the wrong screen fail here,
        // before anything is built from it.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void allCoursesShowTheCachedMenuFirstThenTheFreshOne() throws Exception {
        StudentMainActivity home = home();
        // what an earlier visit left in the cache: an older menu
        try (FileOutputStream out = new FileOutputStream(H.cacheFile(home, Config.getAllCourseURL()))) {
            out.write("{\"content\":[{\"top_title\":\"旧分类\",\"subjects\":[{\"name\":\"旧科目\",\"pic\":\"\"}]}]}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Clears earlier log lines, so the first "AAAAA" entry read below is this screen's first
        // load; get(0) throws if nothing was logged.
        ShadowLog.clear();
        home.findViewById(R.id.allCourseView).performClick();
        AllCourseActivity all = follow(AllCourseActivity.class);
        Screen.settle(10000, () -> Screen.texts(all).contains("职业教育"));
        List<ShadowLog.LogItem> loaded = ShadowLog.getLogsForTag("AAAAA");
        // The first logged load must hold the cached category and the last one the fresh menu,
        // which proves that the cache was shown before the network copy.
        assertTrue(loaded.get(0).msg, loaded.get(0).msg.contains("旧分类"));
        assertTrue(loaded.get(loaded.size() - 1).msg.contains("职业教育"));
        List<String> shown = Screen.texts(all);
        System.out.println("P2 all courses: " + shown);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("职业教育", "计算机", "财会", "外语")));
        assertFalse("only what P2's search covers", shown.contains("基础教育") || shown.contains("数学"));
        assertFalse(shown.contains("旧分类"));

        // a subject searches the courses of its tag
        Screen.viewWithText(all, "财会").performClick();
        NewSearchDetailActivity results = follow(NewSearchDetailActivity.class);
        Screen.settle(10000, () -> Screen.texts(results).contains("会计基础"));
        // Exactly one course is expected under this subject's tag.
        assertEquals(1, results.courseList.size());
    }

    @Test
    public void searchShowsTipsPagesResultsAndKeepsTheWord() throws Exception {
        // Logs in before the home is built, unlike the first test.
        KuxiaoStartTest.loginStudent("13800000001");
        StudentMainActivity home = home();
        home.findViewById(R.id.searchImg).performClick();
        SearchActivity search = follow(SearchActivity.class);
        Screen.settle(10000, () -> Screen.texts(search).contains("会计"));
        System.out.println("P2 search: " + Screen.texts(search));
        assertTrue(Screen.texts(search).containsAll(java.util.Arrays.asList("Java", "计算机", "会计", "英语")));

        // a lone space is refused: the box is emptied and no tips show
        EditText box = (EditText) search.findViewById(R.id.activity_search_edittext);
        // No settle follows, so the box must be cleared synchronously by the screen's own text
        // listener.
        box.setText(" ");
        assertEquals("", box.getText().toString());

        box.setText("网络");
        Screen.settle(10000, () -> Screen.texts(search).contains("计算机网络"));
        System.out.println("P2 tips: " + Screen.texts(search));
        android.widget.ListView tips = (android.widget.ListView) search.findViewById(R.id.activity_searchtips_pull2listview);
        // Position 0 is the first tip; the expected intent is the course detail with id 109, read
        // straight from the queue because that screen is not built.
        tips.performItemClick(null, 0, 0);
        Intent tip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewlyCourseDetailActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals(109, tip.getIntExtra("id", 0));

        // 13 courses hold the word in their name or tag: a page of 10, then the last 3
        box.setText("计算机");
        search.findViewById(R.id.activity_search_search).performClick();
        NewSearchDetailActivity results = follow(NewSearchDetailActivity.class);
        Pull2RefreshListView list = (Pull2RefreshListView) results.findViewById(R.id.activity_course_list_pull2refresh);
        // Waits for the first page, which must hold exactly 10 courses.
        Screen.settle(10000, () -> results.courseList.size() > 0);
        assertEquals(10, results.courseList.size());
        assertEquals("a full page offers more", 1, list.getFooterViewsCount());
        // Scrolls by a full list height at most 10 times and stops once the last row is visible;
        // reaching the end is what asks for the next page, and the cap keeps the loop bounded if
        // the end is never reached.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
            Screen.settle(100, null);
        }
        Screen.settle(10000, () -> results.courseList.size() > 10);
        // 10 from the first page plus 3 from the second makes 13.
        assertEquals(13, results.courseList.size());
        assertEquals("a short page ends the paging", 0, list.getFooterViewsCount());
        assertFalse("a course of another first tag is not found", Screen.texts(results).contains("小学数学思维"));

        // back on the search screen, the word heads the history
        box.setText("");
        // The wait needs more than one entry, and position 1 is then read, so the first adapter
        // entry is not the search word.
        android.widget.ListView history = (android.widget.ListView) search.findViewById(R.id.activity_searchhistory_pull2list);
        Screen.settle(10000, () -> history.getAdapter().getCount() > 1);
        System.out.println("P2 search history: " + Screen.texts(history));
        assertEquals("计算机", history.getAdapter().getItem(1));

        // opened again: the stored hot words, then the fresh ones, show once
        home.findViewById(R.id.searchImg).performClick();
        SearchActivity again = follow(SearchActivity.class);
        android.view.ViewGroup hot = (android.view.ViewGroup) again.findViewById(R.id.activity_searchhistory_flowlayout);
        // Waits 3 s for more than four hot-word views; the wait is expected to time out, and then
        // exactly 4 must remain, so adding both the stored and the fresh list would fail here.
        Screen.settle(3000, () -> hot.getChildCount() > 4);
        assertEquals(Screen.texts(hot).toString(), 4, hot.getChildCount());
    }
}
