package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.rcp.view.temp.MsL;
import com.dy.rcpsdk.R;

/**
 * The message tab: the conversations of the local IM store (MsL), latest first, with their unread counts; a tap
 * opens the chat. While registered (regRec) it reloads on each new message.
 */
public class FragmentIM extends Fragment {
	private MsL msl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_im, container, false);
		msl = (MsL) root.findViewById(R.id.msl_rview);
		msl.init();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		regRec();
	}

	@Override
	public void onPause() {
		unregRec();
		super.onPause();
	}

	/** Starts listening for new messages. */
	public void regRec() {
		if (msl != null) {
			msl.regRec();
		}
	}

	public void unregRec() {
		if (msl != null) {
			msl.unregRec();
		}
	}
}
