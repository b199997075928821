package com.dy.aikexue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldeza.view.DataSwipeRecyclerView;
import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.common.activity.WebViewActivity;
import com.dy.aikexue.src.module.detail.activity.ExamDetailActivity;
import com.dy.aikexue.src.module.user.coupon.activity.AKXCouponActivity;
import com.dy.aikexue.src.module.user.notice.activity.NoticeCenterActivity;
import com.dy.aikexue.src.module.user.notice.activity.NoticeDetailActivity;
import com.dy.aikexue.src.module.user.notice.activity.SysNoticeActivity;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.ShadowSoLoader;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The seeded user u100's messages: the message centre of the user tab, grouped into coupon, exam (12 and 13) and
 * system notices with a dot while a group has unread ones; the lists they open, which mark what they show as read;
 * and a pushed notice, sent to P1's JPush receiver as JPush sends it, opening its list. The centre's test runs first:
 * the lists mark what they show read on the server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(ProgramTestRunner.Aikexue.class)
@Config(application = LocalApp.class, shadows = ShadowSoLoader.class, qualifiers = "w400dp-h2000dp")
public class AikexueNoticesTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** The message centre, as the user tab's 消息中心 opens it, once its groups show as {@code expected}. */
    static NoticeCenterActivity centre(AppCompatActivity main, List<String> expected) {
        main.findViewById(R.id.rl_user_notice).performClick();
        NoticeCenterActivity centre = AikexueFindExamsTest.opened(NoticeCenterActivity.class);
        assertEquals("消息中心", title(centre));
        Screen.settle(10000, () -> groups(centre).equals(expected));
        assertEquals(expected, groups(centre));
        return centre;
    }

    /** The title a screen's toolbar shows. */
    static String title(Activity screen) {
        return String.valueOf(((Toolbar) screen.findViewById(R.id.toolBar)).getTitle());
    }

    static List<View> rows(Activity screen, int listId, int titleId) {
        RecyclerView list = ((DataSwipeRecyclerView) screen.findViewById(listId)).getRecyclerView();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(titleId) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Each group: its title, its newest notice, and "unread" while its dot shows. */
    static List<String> groups(Activity centre) {
        List<String> groups = new ArrayList<>();
        for (View row : rows(centre, R.id.rcp_note_center_recyclerView, R.id.rcp_notice_type_title)) {
            groups.add(text(row, R.id.rcp_notice_type_title) + " " + text(row, R.id.rcp_notice_item_content)
                    + (row.findViewById(R.id.rcp_notice_item_tip).getVisibility() == View.VISIBLE ? " unread" : ""));
        }
        return groups;
    }

    /** Taps the group titled {@code title} and returns what it started. */
    static Intent openGroup(Activity centre, String title) {
        for (View row : rows(centre, R.id.rcp_note_center_recyclerView, R.id.rcp_notice_type_title)) {
            if (text(row, R.id.rcp_notice_type_title).equals(title)) row.performClick();
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A list of notices, started by {@code intent}, once it shows {@code count} of them: their titles. */
    static List<String> titles(SysNoticeActivity list, int count) {
        Screen.settle(10000, () -> rows(list, R.id.sys_notice_acty_recyclerwiew, R.id.sys_notice_item_title).size() == count);
        List<String> titles = new ArrayList<>();
        for (View row : rows(list, R.id.sys_notice_acty_recyclerwiew, R.id.sys_notice_item_title)) {
            titles.add(text(row, R.id.sys_notice_item_title));
        }
        return titles;
    }

    /** Taps the notice titled {@code title} and returns what it started. */
    static Intent openNotice(SysNoticeActivity list, String title) {
        for (View row : rows(list, R.id.sys_notice_acty_recyclerwiew, R.id.sys_notice_item_title)) {
            if (text(row, R.id.sys_notice_item_title).equals(title)) row.findViewById(R.id.sys_notice_item_contain_ll).performClick();
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static SysNoticeActivity start(Intent intent) {
        assertEquals(SysNoticeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SysNoticeActivity.class, intent).setup().get();
    }

    @Test
    public void theCentreGroupsTheNoticesAndEachListMarksItsOnesReadAndOpensThem() {
        AppCompatActivity main = AikexueLoginTest.launchAs("u100", "小明妈妈");
        AikexueStartTest.showTab(main, R.id.tab4, "user", "小明妈妈");
        List<String> all = Arrays.asList("优惠券通知 送你一张12元优惠券 unread", "实验通知 新实验：火山喷发 unread",
                "系统通知 暑期科学营开始报名 unread");
        // the system notices, newest first; the unread one is read now; each opens its page, or the default one
        SysNoticeActivity system = start(openGroup(centre(main, all), "系统通知"));
        assertEquals(Arrays.asList("暑期科学营开始报名", "爱科学新版上线"), titles(system, 2));
        Intent page = openNotice(system, "暑期科学营开始报名");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = StubServer.BASE + "akxres/notice/n4";
        assertEquals(url, page.getStringExtra("url"));
        assertEquals("http://www.science-app.example/", openNotice(system, "爱科学新版上线").getStringExtra("url"));
        // the notice detail screen (nothing in P1 opens it: its intent does) shows the page
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
                NoticeDetailActivity.getNoteDetailInten(main, url)).setup().get();
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.rcp_note_detail_webv)).getLastLoadedUrl());

        // the exam notices (12 and 13 in one list): the unread ones are read now; one opens its exam's detail
        List<String> systemRead = Arrays.asList(all.get(0), all.get(1), "系统通知 暑期科学营开始报名");
        SysNoticeActivity exams = start(openGroup(centre(main, systemRead), "实验通知"));
        assertEquals(Arrays.asList("新实验：火山喷发", "小小科学家套装上新"), titles(exams, 2));
        assertEquals("实验通知", title(exams));
        Intent exam = openNotice(exams, "新实验：火山喷发");
        assertEquals(ExamDetailActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("e2", ((ExamBean) exam.getSerializableExtra("exam")).get_id());

        // the coupon group opens the coupon screen with its notices
        List<String> examsRead = Arrays.asList(all.get(0), "实验通知 新实验：火山喷发", "系统通知 暑期科学营开始报名");
        Intent coupons = openGroup(centre(main, examsRead), "优惠券通知");
        assertEquals(AKXCouponActivity.class.getName(), coupons.getComponent().getClassName());
        assertEquals(1, coupons.getIntExtra("type", -1));
    }

    /** What JPush broadcasts when the user opens a pushed notification of this notice. */
    static Intent pushed(String notice) {
        return new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.dy.aikexue")
                .setPackage("com.dy.aikexue")
                .putExtra("cn.jpush.android.EXTRA", "{\"detail\":\"" + notice.replace("\"", "\\\"") + "\"}");
    }

    static Intent receive(Intent push) {
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        Screen.settle(500, null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void thePushedNoticeOpensTheListOfItsKind() {
        AikexueLoginTest.launchAs("u100", "小明妈妈");
        // an exam package notice (13) opens the exam notices, which load 12 and 13
        SysNoticeActivity exams = start(receive(pushed("{\"_id\":\"n7\",\"typeID\":13,\"contentKey\":\"p1\"}")));
        assertEquals(Arrays.asList("新实验：火山喷发", "小小科学家套装上新"), titles(exams, 2));
        assertEquals(12, exams.getIntent().getBundleExtra("bundle").getInt("type"));
        SysNoticeActivity system = start(receive(pushed("{\"_id\":\"n4\",\"typeID\":10}")));
        assertEquals(Arrays.asList("暑期科学营开始报名", "爱科学新版上线"), titles(system, 2));
        Intent coupons = receive(pushed("{\"_id\":\"n8\",\"typeID\":11}"));
        assertEquals(AKXCouponActivity.class.getName(), coupons.getComponent().getClassName());
        assertEquals(2, coupons.getIntExtra("type", -1));
        // a notice of no known type, or a payload that is no notice, opens nothing
        assertNull(receive(pushed("{\"_id\":\"n0\",\"typeID\":0}")));
        assertNull(receive(new Intent(pushed("x")).putExtra("cn.jpush.android.EXTRA", "no json")));
    }

    @Test
    public void theNoticeDetailShowsItsPageOnceWhenRecreated() {
        String url = StubServer.BASE + "akxres/notice/n4";
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
                NoticeDetailActivity.getNoteDetailInten(RuntimeEnvironment.getApplication(), url)).setup().recreate().get();
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.rcp_notice_detail_acty_container)).getChildCount());
    }
}
