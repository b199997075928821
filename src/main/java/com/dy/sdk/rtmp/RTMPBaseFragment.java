package com.dy.sdk.rtmp;

import android.support.v4.app.Fragment;

/**
 * The base of the live screens' fragments.
 */
public class RTMPBaseFragment extends Fragment {
}
