package com.dy.rcp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.database.DataSetObserver;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.ebssdk.activity.QuestionListActivity;
import com.dy.ebssdk.activity.RemarkingActivity;
import com.dy.ebssdk.activity.ReportActivity;
import com.dy.ebssdk.util.Paper;
import com.dy.rcp.activity.CommonFragmentActivity;
import com.dy.rcp.activity.QuestionPoolDetailExtendActivity;
import com.dy.rcp.view.fragment.FragmentQuestionPoolQuestionList;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcpsdk.R;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.util.Dysso;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.RealTabHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The question bank, from P2's start as the seeded student: 我的学习 → 题库 → the bank's papers → a paper, answered,
 * saved, reopened and submitted; the branches by a paper's status; a refused token.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class KuxiaoPaperTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity the program starts next (waiting for it a while). */
    static <T extends Activity> T next(Class<T> cls) {
        Screen.settle(10000, () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " is started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The shown view whose text is text, or null. */
    static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Waits until the screen shows text, then returns its view. */
    static TextView shown(Activity a, String text) {
        Screen.settle(10000, () -> find(a.getWindow().getDecorView(), text) != null);
        TextView t = find(a.getWindow().getDecorView(), text);
        assertNotNull(text + " is shown: " + Screen.texts(a), t);
        return t;
    }

    /** Taps the row of a list that shows text. */
    static void tapRow(Activity a, String text) {
        View v = shown(a, text);
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        ListView list = (ListView) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
    }

    /** From the start, logged in: my study's bank tab, the bank, and its papers. */
    static ActivityController<QuestionPoolDetailExtendActivity> openBank() throws Exception {
        KuxiaoStartTest.loginStudent("13800000001");
        StudentMainActivity home = Robolectric.buildActivity(StudentMainActivity.class, KuxiaoStartTest.launch()).setup().get();
        ((FragmentTabHost) home.findViewById(R.id.main_activity_tabhost)).setCurrentTab(1);
        Screen.settle(1000, null);
        home.findViewById(R.id.tv_title_right).performClick();
        View bank = shown(home, "计算机二级题库");
        while (!bank.hasOnClickListeners()) bank = (View) bank.getParent();
        bank.performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(QuestionPoolDetailExtendActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<QuestionPoolDetailExtendActivity> papers =
                Robolectric.buildActivity(QuestionPoolDetailExtendActivity.class, intent).setup();
        shown(papers.get(), "2026 年 3 月真题");
        System.out.println("P2 bank papers: " + Screen.texts(papers.get()));
        return papers;
    }

    /** Back on the papers: they are resumed, and load the list again (the cached copy first, then the server's). */
    static void backTo(ActivityController<QuestionPoolDetailExtendActivity> papers) {
        final int[] changes = {0};
        ((ListView) papers.get().findViewById(R.id.qb_test_lv)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        papers.pause().resume();
        Screen.settle(5000, () -> changes[0] >= 2);
    }

    /** Taps a paper and lets its screen load the paper: the group list, or a screen it hands over to. */
    static EbsMainActivity openPaper(Activity papers, String name) {
        tapRow(papers, name);
        EbsMainActivity paper = next(EbsMainActivity.class);
        Screen.settle(10000, () -> ((ListView) paper.findViewById(com.dy.ebssdk.R.id.questionGroup)).getCount() > 0
                || paper.isFinishing() || shadowOf(app()).peekNextStartedActivity() != null);
        return paper;
    }

    static void answer(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aNewPaperIsBegunSavedReopenedWithItsAnswersAndSubmitted() throws Exception {
        ActivityController<QuestionPoolDetailExtendActivity> papers = openBank();

        // new: an answer record is begun, the paper's groups are listed
        EbsMainActivity paper = openPaper(papers.get(), "2026 年 3 月真题");
        List<String> groups = Screen.texts(paper);
        System.out.println("P2 paper: " + groups);
        assertTrue(groups.toString(), groups.contains("单选题（2题）") && groups.contains("判断题（1题）"));
        int aid = Paper.ansId;
        assertTrue("an answer record was begun: " + aid, aid > 0);

        // the first question answered, then saved on the way back
        tapRow(paper, "单选题（2题）");
        QuestionListActivity questions = next(QuestionListActivity.class);
        Screen.settle(1000, null);
        RadioButton first = (RadioButton) shown(questions, ".java");
        first.performClick();
        Screen.advance(300);
        questions.finish();
        paper.findViewById(com.dy.ebssdk.R.id.paper_return_icon).performClick();
        answer(ShadowAlertDialog.getLatestAlertDialog());
        Screen.settle(5000, paper::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // saved: reopened with its record, the saved answers are offered and taken back
        backTo(papers);
        paper = openPaper(papers.get(), "2026 年 3 月真题");
        assertEquals(aid, Paper.ansId);
        Screen.settle(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        answer(ShadowAlertDialog.getLatestAlertDialog());
        tapRow(paper, "单选题（2题）");
        questions = next(QuestionListActivity.class);
        Screen.settle(1000, null);
        assertTrue("the saved answer is shown", ((RadioButton) shown(questions, ".java")).isChecked());

        // submitted: a paper of choices only is marked at once, and its report opens
        questions.findViewById(com.dy.ebssdk.R.id.submit_icon).performClick();
        questions.submitAnswer.performClick();
        answer(ShadowAlertDialog.getLatestAlertDialog());
        Screen.settle(5000, questions::isFinishing);
        ReportActivity report = next(ReportActivity.class);
        System.out.println("P2 report: " + Screen.texts(report));
        assertTrue(Screen.texts(report).toString(), Screen.texts(report).toString().contains("答对 1 / 3 题"));
    }

    @Test
    public void aPaperOpensByItsStatus() throws Exception {
        QuestionPoolDetailExtendActivity papers = openBank().get();
        // the bank's Q&A tab
        papers.findViewById(R.id.qb_ask).performClick();
        shown(papers, "题库答疑");
        papers.findViewById(R.id.qb_test).performClick();

        // REMARKING: the paper waits for its teacher
        openPaper(papers, "模拟卷一");
        RemarkingActivity remarking = next(RemarkingActivity.class);
        assertTrue(Screen.texts(remarking).toString(), Screen.texts(remarking).toString().contains("模拟卷一\n试卷正在批阅中"));

        // REMARKED: analysis mode, and the report of the marked answers
        EbsMainActivity paper = openPaper(papers, "模拟卷二");
        assertEquals(Paper.MODEL.ANALYSIS, Paper.Model);
        ReportActivity report = next(ReportActivity.class);
        System.out.println("P2 marked report: " + Screen.texts(report));
        assertTrue(Screen.texts(report).toString(), Screen.texts(report).toString().contains("答对 1 / 2 题"));
        tapRow(paper, "单选题（2题）");
        QuestionListActivity questions = next(QuestionListActivity.class);
        Screen.settle(1000, null);
        assertTrue(Screen.texts(questions).toString(), Screen.texts(questions).toString().contains("HTTP 用 80"));
    }

    @Test
    public void aRefusedTokenLeadsToTheLogin() throws Exception {
        QuestionPoolDetailExtendActivity papers = openBank().get();
        // the token is no longer accepted (logged out elsewhere): the paper's first reply is a 301
        KuxiaoAccountTest.code("sso/sso/api/logout?token=" + Dysso.getToken());
        tapRow(papers, "2026 年 3 月真题");
        next(EbsMainActivity.class);
        Screen.settle(5000, () -> shadowOf(app()).peekNextStartedActivity() != null);
        next(LoginActivity.class);
    }

    @Test
    public void aBanksQuestionListShowsTheQuestionsOfItsPapers() throws Exception {
        KuxiaoStartTest.loginStudent("13800000001");
        KuxiaoStartTest.pointAtStandIn(app());
        // nothing shows it: hosted by P2's fragment host, and made the page shown as a pager makes it
        Bundle bank = new Bundle();
        bank.putInt("bankId", 301);
        CommonFragmentActivity host = Robolectric.buildActivity(CommonFragmentActivity.class,
                CommonFragmentActivity.getStartIntent(app(), FragmentQuestionPoolQuestionList.class, bank)).setup().get();
        host.getSupportFragmentManager().getFragments().get(0).setUserVisibleHint(true);
        shown(host, "1. Java 源文件的扩展名是？");
        List<String> questions = Screen.texts(host);
        System.out.println("P2 bank questions: " + questions);
        assertTrue(questions.toString(), questions.contains("7. 二进制 101 是十进制的几？"));
    }
}
