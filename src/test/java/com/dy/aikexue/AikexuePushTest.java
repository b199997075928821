package com.dy.aikexue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aldeza.util.GsonUtil;
import com.aldeza.util.OkHttpHelper;
import com.dy.aikexue.csdk.bean.LoginBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.util.Utils;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.ShadowSoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P1's push binding: JPush (the stand-in) gives the install a registration ID, and P1 binds it to the signed-in
 * user on the server (regNoticRelation), recorded per token in SP "JPush". A failed bind is retried every 2 s until
 * the server takes it; once that thread has ended, the network receiver binds a user whose bind failed when the
 * network comes back.
 */
@RunWith(ProgramTestRunner.Aikexue.class)
@Config(application = LocalApp.class, shadows = ShadowSoLoader.class)
public class AikexuePushTest {

    /** While set, every new HTTP connection of the program goes to a proxy that can't be found: it is offline. */
    static volatile boolean offline;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(offline
                        ? new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("offline.invalid", 80)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /** Takes the device off or on line: the network the system reports, and the program's HTTP connections. */
    static void online(boolean on) {
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(net).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        offline = !on;
        OkHttpHelper.getClient().connectionPool().evictAll();
    }

    static boolean bound(Context app) {
        return !Utils.IsFirst(app);
    }

    @Test
    public void aFailedBindIsRetriedUntilTheServerTakesItAndTheNetworkReceiverBindsANewUserWhenTheNetworkReturns() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue("the install has a registration ID", !JPushInterface.getRegistrationID(app).isEmpty());
        // offline from the start: the stored user u100 signs in without the server, and the bind fails
        online(false);
        AikexueLoginTest.launchAs("u100", "小明妈妈");
        Screen.settle(3000, null);
        assertEquals("seed-token-u100", SSO.getToken());
        assertTrue(!bound(app));
        // back online, and nothing else happens: within a retry the polling thread binds it
        online(true);
        assertTrue(Screen.settle(3000, () -> bound(app)));
        assertEquals(JPushInterface.getRegistrationID(app), Utils.getJPushRegisterId(app));

        // the polling thread ends at its next look; then, offline, another user signs in: that bind fails
        Screen.settle(2500, null);
        online(false);
        SSO.switchUsr(GsonUtil.fromJson("{\"token\":\"seed-token-u101\",\"usr\":{\"id\":\"u101\","
                + "\"attrs\":{\"basic\":{\"nickName\":\"乐乐爸爸\"}}}}", LoginBean.Data.class));
        Screen.settle(1000, null);
        // a network change with no network binds nothing; nor does the network alone
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screen.settle(500, null);
        online(true);
        Screen.settle(2500, null);
        assertTrue(!bound(app));
        // the network change with the network back: the receiver binds u101
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Screen.settle(2000, () -> bound(app)));
        assertEquals("seed-token-u101", SSO.getToken());
    }
}
