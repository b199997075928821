package com.dy.aikexue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldeza.view.DataSwipeRecyclerView;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.activity.FeedbackActivity;
import com.dy.aikexue.src.module.user.activity.FeedbackListActivity;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Feedback as the seeded user u100 gives it: the form the user tab opens, with the checks it makes before sending,
 * and the list of suggestions (the user's own and the others' that were answered) with its likes and deletes.
 */
@RunWith(ProgramTestRunner.Aikexue.class)
@Config(application = LocalApp.class, shadows = ShadowSoLoader.class, qualifiers = "w400dp-h2000dp")
public class AikexueFeedbackTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** The form, opened from the user tab's 意见反馈. */
    static FeedbackActivity form() {
        AppCompatActivity main = AikexueLoginTest.launchAs("u100", "小明妈妈");
        AikexueStartTest.showTab(main, R.id.tab4, "user", "小明妈妈");
        main.findViewById(R.id.rl_user_feedback).performClick();
        return AikexueFindExamsTest.opened(FeedbackActivity.class);
    }

    /** Fills the form's text and phone and sends it; true once the screen shows {@code message}. */
    static boolean sendShows(Activity form, String text, String phone, String message) {
        ((EditText) form.findViewById(R.id.rcp_fb_aty_et_content)).setText(text);
        ((EditText) form.findViewById(R.id.rcp_fb_aty_et_phone)).setText(phone);
        form.findViewById(R.id.rcp_fb_aty_btn_confirm).performClick();
        return Screen.settle(5000, () -> Screen.texts(form).contains(message));
    }

    /** The list of suggestions, opened by its intent (nothing in P1 opens it), once it shows {@code text}. */
    static FeedbackListActivity list(String text) {
        FeedbackListActivity list = Robolectric.buildActivity(FeedbackListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackListActivity.class)).setup().get();
        Screen.settle(10000, () -> rows(list).toString().contains(text));
        return list;
    }

    static RecyclerView recycler(Activity list) {
        return ((DataSwipeRecyclerView) list.findViewById(R.id.dateRecyclerView)).getRecyclerView();
    }

    /** The suggestions' rows' texts (name, time, text, ...), the footer left out. */
    static List<List<String>> rows(Activity list) {
        List<List<String>> rows = new ArrayList<>();
        RecyclerView recycler = recycler(list);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (recycler.getChildAt(i).findViewById(R.id.tvContent) != null) rows.add(Screen.texts(recycler.getChildAt(i)));
        }
        return rows;
    }

    /** The row showing {@code text}. */
    static View row(Activity list, String text) {
        RecyclerView recycler = recycler(list);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (Screen.texts(recycler.getChildAt(i)).contains(text)) return recycler.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackIsSentAndRefusedWhenEmptyOrTooLong() {
        FeedbackActivity form = form();
        assertTrue(sendShows(form, "", "", "请输入有效的反馈内容"));
        char[] long301 = new char[301];
        Arrays.fill(long301, '长');
        assertTrue(sendShows(form, new String(long301), "", "长度限制不超过300字哦！"));
        assertTrue(sendShows(form, "希望能收藏实验", "13800000001", "提交成功！谢谢您的反馈意见"));
        Screen.settle(2500, form::isFinishing);
        assertTrue("the form closes after 1.5 s", form.isFinishing());
        // the list shows it, newest first, and not the refused one
        List<List<String>> rows = rows(list("希望能收藏实验"));
        assertTrue(rows.toString(), rows.get(0).contains("希望能收藏实验"));
        assertFalse(rows.toString(), rows.toString().contains(new String(long301)));
    }

    @Test
    public void theListShowsOwnAndAnsweredSuggestionsCountsLikesAndDeletesOwnOnes() {
        AikexueLoginTest.launchAs("u100", "小明妈妈");
        FeedbackListActivity list = list("希望多一些化学实验");
        // the other user's answered suggestion (not their unanswered one) and u100's own
        View others = row(list, "火山实验很好玩，孩子很喜欢");
        View own = row(list, "希望多一些化学实验");
        assertEquals("乐乐爸爸", text(others, R.id.tvName));
        assertEquals("小明妈妈", text(own, R.id.tvName));
        assertEquals("谢谢支持", text(others, R.id.tvReplyContent));
        assertFalse(rows(list).toString(), rows(list).toString().contains("下载有点慢"));
        // only one's own suggestion can be deleted
        assertEquals(View.GONE, others.findViewById(R.id.tvDelete).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.tvDelete).getVisibility());

        // likes of a suggestion and of an answer count; a second like is refused before it is sent
        assertEquals("1", text(others, R.id.tvLikeCount));
        others.findViewById(R.id.likeLayout).performClick();
        Screen.settle(5000, () -> "2".equals(text(row(list, "火山实验很好玩，孩子很喜欢"), R.id.tvLikeCount)));
        assertEquals("2", text(row(list, "火山实验很好玩，孩子很喜欢"), R.id.tvLikeCount));
        row(list, "火山实验很好玩，孩子很喜欢").findViewById(R.id.likeLayout).performClick();
        Screen.settle(1000, null);
        assertTrue(Screen.texts(list).contains("您已经点过赞了"));
        row(list, "希望多一些化学实验").findViewById(R.id.replyLikeLayout).performClick();
        Screen.settle(5000, () -> "1".equals(text(row(list, "希望多一些化学实验"), R.id.tvReplyLikeCount)));
        assertEquals("1", text(row(list, "希望多一些化学实验"), R.id.tvReplyLikeCount));
        // the server kept them
        FeedbackListActivity again = list("希望多一些化学实验");
        assertEquals("2", text(row(again, "火山实验很好玩，孩子很喜欢"), R.id.tvLikeCount));
        assertEquals("1", text(row(again, "希望多一些化学实验"), R.id.tvReplyLikeCount));

        // delete one's own, confirmed in the dialog
        row(again, "希望多一些化学实验").findViewById(R.id.tvDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Screen.settle(5000, () -> Screen.texts(again).contains("已删除")));
        Screen.advance(1000);
        assertFalse(rows(again).toString().contains("希望多一些化学实验"));
        assertFalse(rows(list("火山实验很好玩，孩子很喜欢")).toString().contains("希望多一些化学实验"));

        // the toolbar's 我要反馈 opens the form
        AikexueExamDetailTest.clickText(again.findViewById(R.id.toolBar), "我要反馈");
        AikexueFindExamsTest.opened(FeedbackActivity.class);
    }
}
