package com.dy.rcp.view.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;

/**
 * The course community's weibo list; only its handler type is used, by WeiboNoteDetailActivity through RCPApp.
 */
public class FragmentCDyIndexWeibo extends Fragment {
    public final class CourseWeiboHandler extends Handler {
    }
}
