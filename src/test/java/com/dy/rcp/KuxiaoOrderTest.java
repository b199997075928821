package com.dy.rcp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;

import com.dy.rcp.activity.CommonFragmentActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.activity.OrderCenterActivity;
import com.dy.rcp.activity.OrderVerifyActivity;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcp.activity.TeacherMainActivity;
import com.dy.rcp.bean.OrderCourse;
import com.dy.rcp.bean.OrderList;
import com.dy.rcp.view.fragment.FragmentOrderDetail;
import com.dy.rcp.view.fragment.FragmentOrderResult;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SpUtil;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.RealTabHost;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.dy.rcp.KuxiaoPaperTest.app;
import static com.dy.rcp.KuxiaoPaperTest.find;
import static com.dy.rcp.KuxiaoPaperTest.next;
import static com.dy.rcp.KuxiaoPaperTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Paying for a course and the orders, from P2's start as the seeded student (and teacher). No payment is ever made:
 * Alipay answers unpaid, WeChat is not installed, so every order stays unpaid and its course unbought.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class KuxiaoOrderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** A reply of the stand-in server, as the programs get it. */
    static JsonObject get(String path) throws Exception {
        try (InputStream in = new URL(StubServer.BASE + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
        }
    }

    /** An unpaid order of the course made for the logged-in user, as the order screen makes it; returns its number. */
    static String unpaidOrder(int cid) throws Exception {
        return get("rcp/usr/order/mobile-order?cid=" + cid + "&t=AM&token=" + Dysso.getToken()).get("data").getAsString()
                .replaceAll(".*out_trade_no=\"([^\"]*)\".*", "$1");
    }

    /** The logged-in user's orders of a course, newest first, with their status. */
    static List<String> orders(String course) throws Exception {
        List<String> found = new ArrayList<>();
        for (JsonElement e : get("rcp/usr/order/order-list?pn=1&ps=50&token=" + Dysso.getToken())
                .getAsJsonObject("data").getAsJsonArray("list")) {
            JsonObject o = e.getAsJsonObject();
            if (course.equals(o.getAsJsonArray("items").get(0).getAsJsonObject().get("name").getAsString())) {
                found.add(o.get("status").getAsString());
            }
        }
        return found;
    }

    /** The shown dialog that is not a loading spinner, once there is one. */
    static Dialog dialog() {
        Screen.settle(10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof LoadingDialog));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", d != null && d.isShowing() && !(d instanceof LoadingDialog));
        return d;
    }

    /** Each order row of the list, as its adapter shows it (rows off the screen too). */
    static List<View> rows(Activity orders) {
        ListView list = (ListView) orders.findViewById(R.id.listview);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The texts of the order rows of course. */
    static List<List<String>> rows(Activity orders, String course) {
        List<List<String>> found = new ArrayList<>();
        for (View row : rows(orders)) {
            if (find(row, course) != null) {
                found.add(Screen.texts(row));
            }
        }
        return found;
    }

    /** The button labelled label on an order row of course, once a row shows it. */
    static View orderButton(Activity orders, String course, String label) {
        View[] button = {null};
        Screen.settle(10000, () -> {
            for (View row : rows(orders)) {
                if (find(row, course) != null && find(row, label) != null) {
                    button[0] = find(row, label);
                    return true;
                }
            }
            return false;
        });
        assertNotNull(course + ": " + label + " in " + Screen.texts(orders), button[0]);
        return button[0];
    }

    static void tapOrder(Activity orders, String course, String label) {
        orderButton(orders, course, label).performClick();
    }

    /** Pays the order shown on the order screen with Alipay and closes the failure; returns the order screen opened then. */
    static OrderCenterActivity payWithAlipay(OrderVerifyActivity verify) {
        verify.findViewById(R.id.layout_pay_ali).performClick();
        verify.findViewById(R.id.btn_verify_pay).performClick();
        Dialog failed = dialog();
        assertTrue(Screen.texts(failed.getWindow().getDecorView()).contains("支付失败"));
        failed.dismiss();
        assertTrue(Screen.settle(2000, verify::isFinishing));
        return next(OrderCenterActivity.class);
    }

    @Test
    public void aPaidCourseIsOrderedAndStaysUnpaid() throws Exception {
        KuxiaoStartTest.loginStudent("13800000001");
        StudentMainActivity home = Robolectric.buildActivity(StudentMainActivity.class, KuxiaoStartTest.launch()).setup().get();
        shown(home, "会计基础");
        View course = find(home.getWindow().getDecorView(), "会计基础");
        while (!course.hasOnClickListeners() && !(course.getParent() instanceof android.widget.AdapterView)) course = (View) course.getParent();
        if (course.hasOnClickListeners()) {
            course.performClick();
        } else {
            android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) course.getParent();
            grid.performItemClick(course, grid.getPositionForView(course), 0);
        }
        NewlyCourseDetailActivity detail = next(NewlyCourseDetailActivity.class);
        Screen.settle(10000, () -> detail.getCourseNewlyBean() != null);
        detail.findViewById(R.id.newly_course_buy).performClick();

        // the buy button opens the order with the course
        OrderVerifyActivity verify = next(OrderVerifyActivity.class);
        OrderCourse order = (OrderCourse) verify.getIntent().getSerializableExtra("order_course");
        assertEquals(102, order.getCourseId());
        assertEquals(99f, order.getTotalPrice(), 0f);
        List<String> shown = Screen.texts(verify);
        System.out.println("P2 order: " + shown);
        assertTrue(shown.toString(), shown.contains("课程：会计基础") && shown.contains("99.00"));

        // WeChat is not installed: nothing is ordered
        verify.findViewById(R.id.layout_pay_weixin).performClick();
        verify.findViewById(R.id.btn_verify_pay).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(orders("会计基础").isEmpty());

        // Alipay: the order is made, Alipay answers unpaid, the failure leads to the orders, which show it unpaid
        OrderCenterActivity center = payWithAlipay(verify);
        assertEquals(Arrays.asList("NOT_PAY"), orders("会计基础"));
        orderButton(center, "会计基础", "立即付款");
        System.out.println("P2 orders after paying: " + Screen.texts(center));

        // the course stays unbought
        assertFalse(get("rcp/usr/order/check-order?courseId=102&token=" + Dysso.getToken()).get("data").getAsBoolean());
        assertFalse(get("rcp/get-course?id=102&token=" + Dysso.getToken()).getAsJsonObject("data")
                .get("hasUserPurchased").getAsBoolean());
    }

    /** From P2's start as the logged-in user: the 我 tab. */
    static Activity me(Class<? extends Activity> homeClass) {
        Activity home = Robolectric.buildActivity(homeClass, KuxiaoStartTest.launch()).setup().get();
        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(homeClass == TeacherMainActivity.class
                ? R.id.tabhost_main : R.id.main_activity_tabhost);
        tabs.setCurrentTab(3);
        Screen.settle(2000, null);
        return home;
    }

    @Test
    public void ordersAreCancelledAndPaidAgainByTheirButtons() throws Exception {
        KuxiaoStartTest.loginStudent("13800000001");
        String ono = unpaidOrder(103);
        Screen.tap(me(StudentMainActivity.class), "我的订单");
        OrderCenterActivity center = next(OrderCenterActivity.class);
        orderButton(center, "商务英语口语", "立即付款");
        System.out.println("P2 my orders: " + Screen.texts(center) + " " + rows(center, "商务英语口语"));
        assertEquals(Arrays.asList(Arrays.asList("商务英语口语", "待付款: ￥49.00", "取消订单", "立即付款"),
                Arrays.asList("商务英语口语", "应付款: ￥49.00", "交易关闭", "重新购买")), rows(center, "商务英语口语"));

        // paid again: the same order goes to Alipay again, and stays unpaid
        tapOrder(center, "商务英语口语", "立即付款");
        OrderVerifyActivity verify = next(OrderVerifyActivity.class);
        assertEquals(ono, ((OrderCourse) verify.getIntent().getSerializableExtra("order_course")).getOrderNumber());
        center = payWithAlipay(verify);
        assertEquals(Arrays.asList("NOT_PAY", "INVALID"), orders("商务英语口语"));

        // cancelled: on the server and in the list
        tapOrder(center, "商务英语口语", "取消订单");
        Screen.settle(5000, () -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("INVALID", "INVALID"), orders("商务英语口语"));
        assertEquals(rows(center, "商务英语口语").get(1), rows(center, "商务英语口语").get(0));

        // bought again: a new order, when it is paid
        tapOrder(center, "商务英语口语", "重新购买");
        verify = next(OrderVerifyActivity.class);
        assertNull(((OrderCourse) verify.getIntent().getSerializableExtra("order_course")).getOrderNumber());
    }

    @Test
    public void orderStatesResultAndDetail() throws Exception {
        // the seller's orders: paid, unpaid and closed, with their buyers
        KuxiaoStartTest.loginStudent("13800000001");
        String ono = unpaidOrder(102);
        KuxiaoStartTest.loginStudent("13900000002");
        SpUtil.setIsLoginByTeacher(app(), true);
        Screen.tap(me(TeacherMainActivity.class), "已售课程");
        CommonFragmentActivity sold = next(CommonFragmentActivity.class);
        orderButton(sold, "会计基础", "等待付款");
        List<List<String>> accounting = rows(sold, "会计基础");
        System.out.println("P2 sold orders: " + Screen.texts(sold) + " " + accounting + " " + rows(sold, "商务英语口语"));
        assertTrue(Screen.texts(sold).contains("已售课程"));
        assertTrue(accounting.contains(Arrays.asList("会计基础", "学生：小张", "待付款: ￥99.00", "等待付款")));
        assertEquals(Arrays.asList("会计基础", "学生：小李", "实付款: ￥99.00", "交易成功"), accounting.get(accounting.size() - 1));
        assertTrue(rows(sold, "商务英语口语").contains(Arrays.asList("商务英语口语", "学生：小张", "应付款: ￥49.00", "交易关闭")));

        // the result of a payment Alipay still confirms: the order is polled on the server, and found unpaid
        OrderCourse order = new OrderCourse(1001, 2001, 102, "会计基础", 99f, Dysso.getToken(), "10", 0);
        order.setOrderNumber(ono);
        Bundle bundle = new Bundle();
        bundle.putInt(FragmentOrderResult.PAY_STATUS, FragmentOrderResult.PAY_UNKNOWN);
        bundle.putSerializable("order_course", order);
        Activity result = Robolectric.buildActivity(CommonFragmentActivity.class,
                CommonFragmentActivity.getStartIntent(app(), FragmentOrderResult.class, bundle)).setup().get();
        for (int i = 0; i < 6 && !Screen.texts(result).contains("支付结果待确认"); i++) {
            Screen.advance(2000);
            Screen.settle(500, null);
        }
        List<String> shown = Screen.texts(result);
        System.out.println("P2 payment result: " + shown);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("支付结果待确认", ono, "课程名称 :", "会计基础", "查看订单")));
        assertFalse(shown.contains("进入学习"));

        // an order's detail, shown from the order passed to it
        OrderList detail = new OrderList();
        detail.setOrderNo(ono);
        detail.setTime("2026-09-01 10:00:00");
        Intent intent = CommonFragmentActivity.getStartIntent(app(), FragmentOrderDetail.class);
        intent.putExtra(OrderList.ORDER_LIST, detail);
        Activity shownDetail = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
        assertTrue(Screen.texts(shownDetail).containsAll(Arrays.asList(ono, "2026-09-01 10:00:00")));
    }
}
