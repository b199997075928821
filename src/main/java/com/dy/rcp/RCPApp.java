/*
 * Sets the HTTP library's context and starts the IM service as the process starts, and keeps one
 * slot per list kind through which a detail screen reaches the handler of the list it came from.
 * Each slot holds a single handler: setting one replaces the last, and getters return null until
 * set.
 */
package com.dy.rcp;

import android.content.Intent;

import com.dy.imsa.srv.ImSrv;
import com.dy.rcp.view.fragment.FragmentCDyIndexAsk;
import com.dy.rcp.view.fragment.FragmentCDyIndexDiscuss;
import com.dy.rcp.view.fragment.FragmentCDyIndexWeibo;
import com.dy.rcp.view.fragment.FragmentCourseNote;
import com.dy.rcp.view.fragment.FragmentVPCommunication;

import org.cny.awf.net.http.H;

/**
 * P2's Application. It gives the HTTP library its context before any screen starts, starts the IM service, and holds the handlers
 * through which a detail screen tells the list it came from about a change (a like, an answer, a new post).
 */
public class RCPApp extends BaseApp {
    private FragmentCDyIndexAsk.CourseAskHandler courseAskHandler;
    private FragmentCDyIndexDiscuss.CourseDiscussHandler courseDiscussHandler;
    private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;
    private FragmentCourseNote.CourseNoteHandler handler;
    private FragmentCDyIndexWeibo.CourseWeiboHandler weiboHandler;

    @Override
    public void onCreate() {
        // Runs BaseApp.onCreate first, so getInstance already returns this app when H and the
        // service start.
        super.onCreate();
        // Set before the service starts and before any screen, so HTTP calls made from either find
        // a context.
        H.CTX = this;
        startService(new Intent(this, ImSrv.CLS));
    }

    public FragmentCDyIndexAsk.CourseAskHandler getCourseAskHandler() {
        return courseAskHandler;
    }

    public void setCourseAskHandler(FragmentCDyIndexAsk.CourseAskHandler courseAskHandler) {
        this.courseAskHandler = courseAskHandler;
    }

    public FragmentCDyIndexDiscuss.CourseDiscussHandler getCourseDiscussHandler() {
        return courseDiscussHandler;
    }

    public void setCourseDiscussHandler(FragmentCDyIndexDiscuss.CourseDiscussHandler courseDiscussHandler) {
        this.courseDiscussHandler = courseDiscussHandler;
    }

    public FragmentVPCommunication.CourseDiscussOneHandler getCourseDiscussOneHandler() {
        return courseDiscussOneHandler;
    }

    public void setCourseDiscussOneHandler(FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler) {
        this.courseDiscussOneHandler = courseDiscussOneHandler;
    }

    public FragmentCourseNote.CourseNoteHandler getHandler() {
        return handler;
    }

    public void setHandler(FragmentCourseNote.CourseNoteHandler handler) {
        this.handler = handler;
    }

    public FragmentCDyIndexWeibo.CourseWeiboHandler getWeiboHandler() {
        return weiboHandler;
    }
}
