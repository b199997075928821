/*
 * Shows the custom loading layout with its CustomProcessBar. The view is inflated only once per
 * fragment instance and is handed back on later view creations after being detached from its old
 * parent.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.rcp.view.CustomProcessBar;
import com.dy.rcpsdk.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentTest extends Fragment {
	private final static Logger L = LoggerFactory.getLogger(FragmentTest.class);

	private View mainView;

	private CustomProcessBar customProcessBar;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mainView == null) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container.
			mainView = inflater.inflate(R.layout.custom_loadingview, container, false);
			customProcessBar = (CustomProcessBar) mainView.findViewById(R.id.processbar);
		} else {
			// A View can have only one parent, so a reused view is removed from its old parent
			// first; adding it again while still attached throws IllegalStateException.
			ViewGroup parent = (ViewGroup) mainView.getParent();
			if (parent != null)
				parent.removeView(mainView);
		}
		return mainView;
	}


	
}
