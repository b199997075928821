package com.dy.rcp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.ImSrv;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.util.Dysso;
import com.dy.test.Screen;

import org.cny.jwf.im.Msg;
import org.cny.jwf.im.SckIMC;
import org.cny.jwf.netw.r.Netw;
import org.cny.jwf.netw.r.NetwRunnable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the IM tests share: P2 started against the stand-in server with its IM service running (as the system runs
 * the service RCPApp starts, and binds it for the screens), a user signed in through P2's login screen, and a
 * second user on a jwf client of their own.
 */
final class ImHarness {
    private ImHarness() {
    }

    /**
     * Makes the next test a new start of P2: its IM store, service and local broadcasts begin anew, as in a new
     * process, and the relay holds nothing unread for 小张.
     */
    static void newProcess() throws Exception {
        if (ImSrv.SRV != null) {
            ImSrv.SRV.onDestroy();
        }
        for (java.lang.reflect.Field f : new java.lang.reflect.Field[] {ImDbI.class.getDeclaredField("db"),
                android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        StubServer.start();
        Peer me = new Peer("13800000001", "123456");
        me.drain();
        me.close();
    }

    /** Starts P2 and the service its Application asked for; returns the running service. */
    static ImSrv start() throws Exception {
        StubServer.start();
        KuxiaoStartTest.pointAtStandIn(RuntimeEnvironment.getApplication());
        return runService();
    }

    /** Runs the IM service that RCPApp started, as the system does, and binds it for the screens. */
    static ImSrv runService() {
        Application app = RuntimeEnvironment.getApplication();
        if (ImSrv.SRV != null && ImSrv.SRV.getApplication() == app) {
            return ImSrv.SRV;
        }
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("RCPApp starts the IM service", started);
        ImSrv srv = Robolectric.buildService(ImSrv.class, started).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ImSrv.class), srv.onBind(started));
        return srv;
    }

    /** Signs in on P2's login screen and waits until the IM service has logged the user in. */
    static void login(ImSrv srv, String usr, String pwd, String imId) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<View> fields = new java.util.ArrayList<>();
        views(login.getWindow().getDecorView(), fields);
        ((EditText) fields.get(0)).setText(usr);
        ((EditText) fields.get(1)).setText(pwd);
        fields.get(2).performClick();
        assertTrue("signed in",
                Screen.settle(10000, () -> Dysso.getToken().length() > 0));
        assertTrue("IM logged in as " + imId, Screen.settle(15000, () -> srv.Srvs().isUsrLi()
                && ImDbI.loadDb_(srv).findMine() != null && imId.equals(ImDbI.loadDb_(srv).findMine().id_g)));
    }

    private static void views(View v, List<View> out) {
        if (v instanceof EditText || v instanceof Button) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A token of the stand-in's sign-in. */
    static String token(String usr, String pwd) throws Exception {
        Request req = new Request.Builder().url(StubServer.BASE + "sso/sso/api/login")
                .post(new FormBody.Builder().add("usr", usr).add("pwd", pwd).build()).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            String cookie = r.header("Set-Cookie");
            return cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';'));
        }
    }

    /** A GET of the stand-in server's path; the reply's text. */
    static String get(String path) throws Exception {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(StubServer.BASE + path).build()).execute()) {
            return r.body().string();
        }
    }

    /** Another user on a jwf client of their own: what the relay sends them is in got. */
    static final class Peer implements NetwRunnable.EvnListener, SckIMC.MsgListener {
        final List<Msg> got = new CopyOnWriteArrayList<>();
        final SckIMC imc = new SckIMC(this, this, "127.0.0.1", StubServer.IM_PORT);
        final String token;

        Peer(String usr, String pwd) throws Exception {
            token = token(usr, pwd);
            new Thread(imc).start();
            long end = System.currentTimeMillis() + 5000;
            while (!imc.isConnected() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            Map<String, Object> li = new HashMap<>();
            li.put("ctype", 20);
            li.put("token", token);
            if (imc.li(li).code != 0) {
                throw new IllegalStateException("peer not logged in");
            }
        }

        /** Waits for a message whose text holds text. */
        Msg await(String text) {
            Screen.settle(10000, () -> find(text) != null);
            return find(text);
        }

        private Msg find(String text) {
            for (Msg m : got) {
                if (new String(m.c).contains(text)) {
                    return m;
                }
            }
            return null;
        }

        /** Marks all that the relay holds unread for this user as read. */
        void drain() throws Exception {
            imc.ur();
            Thread.sleep(300);
            for (Msg m : got) {
                imc.mr(m.a, m.i);
            }
            got.clear();
        }

        void send(String to, int t, String text) throws Exception {
            imc.sms(new String[] {to}, t, text.getBytes("UTF-8"));
        }

        void close() {
            imc.stop();
        }

        public void onMsg(Msg m) {
            got.add(m);
        }

        public void begCon(NetwRunnable nr) {
        }

        public void onCon(NetwRunnable nr, Netw nw) {
        }

        public void onErr(NetwRunnable nr, Throwable err) {
        }

        public void endRun() {
        }
    }
}
