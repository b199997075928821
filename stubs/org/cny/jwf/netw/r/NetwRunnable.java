package org.cny.jwf.netw.r;

import com.google.gson.JsonObject;

/**
 * REPLACEMENT for the maker's jwf IM library, written from its callers: one run of a connection. run() connects
 * to host:port, reads its frames until it breaks or {@link #stop()} is called, and tells the listener each step:
 * begCon before connecting, onCon once connected, onErr on a failure, endRun when the run is over.
 */
public abstract class NetwRunnable implements Runnable {
    /** What a connection's owner hears. */
    public interface EvnListener {
        void begCon(NetwRunnable nr) throws Exception;

        void onCon(NetwRunnable nr, Netw nw) throws Exception;

        void onErr(NetwRunnable nr, Throwable err);

        void endRun();
    }

    protected final EvnListener evn;
    protected final String host;
    protected final int port;
    protected volatile Netw nw;
    protected volatile boolean stopped;
    protected boolean showLog;

    protected NetwRunnable(EvnListener evn, String host, int port) {
        this.evn = evn;
        this.host = host;
        this.port = port;
    }

    public void setShowLog(boolean showLog) {
        this.showLog = showLog;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /** Whether the connection is up. */
    public boolean isConnected() {
        return nw != null;
    }

    @Override
    public void run() {
        Netw n = null;
        try {
            evn.begCon(this);
            n = new Netw(host, port, 10000);
            nw = n;
            evn.onCon(this, n);
            for (JsonObject f; !stopped && (f = n.read()) != null; ) {
                if (showLog) {
                    System.out.println("imc <- " + f);
                }
                onFrame(f);
            }
        } catch (Throwable e) {
            if (!stopped) {
                evn.onErr(this, e);
            }
        } finally {
            nw = null;
            if (n != null) {
                n.close();
            }
            onClosed();
            evn.endRun();
        }
    }

    /** Ends the run: the connection closes and run() returns. */
    public void stop() {
        stopped = true;
        Netw n = nw;
        if (n != null) {
            n.close();
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    protected abstract void onFrame(JsonObject frame) throws Exception;

    /** The connection is gone: requests still waiting fail. */
    protected void onClosed() {
    }
}
