package com.dy.rcp.view;

import android.support.v4.app.Fragment;

/**
 * A fragment that loads its data only once it is shown (a page of a ViewPager is made before it is seen).
 */
public abstract class LazyFragment extends Fragment {
	/** Whether the page is the one shown. */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	/** Loads the data when the page is ready and shown; called again on each showing. */
	protected abstract void lazyLoad();
}
