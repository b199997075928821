/*
 * Serves as a placeholder tab whose view is a single centred text saying the feature is under
 * construction. Several tabs extend it without changes.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A tab whose content is still being built: it says so.
 */
public class FragmentBuilding extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		text.setText("功能建设中，敬请期待");
		return text;
	}
}
