package com.dy.aikexue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.search.activity.AKXExamBrowseActivity;
import com.dy.aikexue.src.module.search.activity.AKXSearchActivity;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.ShadowSoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding exams from P1's home tab: the search screen with its history, and the browse screen with its hot keys,
 * tag and sort popups, all answered by the stand-in server from its seeded exams (on a screen tall enough to show
 * every row).
 */
@RunWith(ProgramTestRunner.Aikexue.class)
@Config(application = LocalApp.class, shadows = ShadowSoLoader.class, qualifiers = "w400dp-h2000dp")
public class AikexueFindExamsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** The activity the program asked to start last, of the given class, started. */
    static <T extends Activity> T opened(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The exam titles a screen's list shows, in order, once it shows {@code count} of them. */
    static List<String> titles(Activity screen, int count) {
        Screen.settle(10000, () -> collect(screen.getWindow().getDecorView(), new ArrayList<>()).size() == count);
        return collect(screen.getWindow().getDecorView(), new ArrayList<>());
    }

    private static List<String> collect(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) return into;
        if (view.getId() == R.id.tv_exam_title) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /** Taps the row of a popup's list whose text is {@code text}, once the list holds it. */
    private static void tapPopupRow(int listId, String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(listId);
        Screen.settle(10000, () -> indexOf(list, text) >= 0);
        int at = indexOf(list, text);
        View row = list.getAdapter().getView(at, null, list);
        if (!row.performClick()) list.performItemClick(row, at, at);
        Screen.settle(300, null);
    }

    private static int indexOf(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) return i;
        }
        return -1;
    }

    @Test
    public void searchListsMatchingExamsAndKeepsTheKeyInTheHistory() {
        AppCompatActivity main = AikexueStartTest.launch();
        main.findViewById(R.id.searchLayout).performClick();
        AKXSearchActivity search = opened(AKXSearchActivity.class);

        ((EditText) search.findViewById(R.id.et_search_key)).setText("磁铁");
        search.findViewById(R.id.img_search_bt).performClick();
        assertEquals(Arrays.asList("磁铁的秘密"), titles(search, 1));
        assertEquals(",磁铁", search.getSharedPreferences("akx_history_search", 0).getString("list", ""));

        // an empty key is kept out of the history and lists every exam and package
        ((EditText) search.findViewById(R.id.et_search_key)).setText("  ");
        search.findViewById(R.id.img_search_bt).performClick();
        assertEquals(5, titles(search, 5).size());

        // next time the history shows the key, and tapping it searches it again
        AKXSearchActivity again = Robolectric.buildActivity(AKXSearchActivity.class).setup().get();
        ListView history = again.findViewById(R.id.lv_search_history);
        assertEquals(1, history.getAdapter().getCount());
        history.performItemClick(null, 0, 0);
        assertEquals("磁铁", ((EditText) again.findViewById(R.id.et_search_key)).getText().toString());
        assertEquals(Arrays.asList("磁铁的秘密"), titles(again, 1));
    }

    @Test
    public void browseFiltersByTagAndHomePageAndSorts() {
        AppCompatActivity main = AikexueStartTest.launch();
        main.findViewById(R.id.titleOneLayout).performClick();
        AKXExamBrowseActivity browse = opened(AKXExamBrowseActivity.class);
        // all exams, no packages
        assertEquals(Arrays.asList("磁铁的秘密", "火山喷发", "点亮小灯泡", "种子发芽"), titles(browse, 4));

        browse.findViewById(R.id.ll_browse_right_layout).performClick();
        tapPopupRow(R.id.lv_right, "化学");
        assertEquals(Arrays.asList("火山喷发"), titles(browse, 1));
        assertEquals("化学", ((TextView) browse.findViewById(R.id.tv_browse_right_title)).getText().toString());

        browse.findViewById(R.id.ll_browse_right_layout).performClick();
        tapPopupRow(R.id.lv_right, "全部");
        assertEquals(5, titles(browse, 5).size());

        browse.findViewById(R.id.ll_browse_left_layout).performClick();
        tapPopupRow(R.id.lv_right, "价格由低到高");
        assertEquals(Arrays.asList("磁铁的秘密", "种子发芽", "点亮小灯泡", "火山喷发", "小小科学家套装"), titles(browse, 5).subList(0, 5));
        browse.findViewById(R.id.ll_browse_left_layout).performClick();
        tapPopupRow(R.id.lv_right, "价格由高到低");
        assertEquals("小小科学家套装", titles(browse, 5).get(0));

        // a hot key from the server searches within the screen
        View box = browse.findViewById(R.id.searchEditView);
        long now = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tapPopupRow(R.id.lv_hot_key, "火山");
        assertEquals(Arrays.asList("火山喷发"), titles(browse, 1));
        // its row's button opens the exam's dialog, priced
        browse.findViewById(R.id.contentView).findViewById(R.id.actionView).performClick();
        Screen.settle(300, null);
        List<String> dialog = Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog.toString(), dialog.containsAll(Arrays.asList("火山喷发", "2MB", "购买 ￥6.00")));
        ShadowDialog.getLatestDialog().dismiss();

        // a home page poster lists that page's exams and packages
        Screen.settle(10000, () -> main.findViewById(R.id.postOne).getTag() != null);
        main.findViewById(R.id.postOne).performClick();
        AKXExamBrowseActivity poster = opened(AKXExamBrowseActivity.class);
        assertTrue(titles(poster, 3).containsAll(Arrays.asList("磁铁的秘密", "点亮小灯泡", "小小科学家套装")));
    }
}
