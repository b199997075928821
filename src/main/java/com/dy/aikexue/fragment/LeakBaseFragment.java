package com.dy.aikexue.fragment;

import android.support.v4.app.Fragment;

import com.dy.aikexue.BaseApp;
import com.squareup.leakcanary.RefWatcher;

/**
 * Base for support fragments that are watched by LeakCanary after they are destroyed.
 */
public abstract class LeakBaseFragment extends Fragment {


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 用 LeakCanary 检查内存泄漏

		if (BaseApp.getIsInstallLeaf()) {
			RefWatcher refWatcher = BaseApp.getRefWatcher(getActivity());
			if (refWatcher != null) {
				refWatcher.watch(this);
			}

		}
	}
}
