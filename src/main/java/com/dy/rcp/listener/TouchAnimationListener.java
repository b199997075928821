package com.dy.rcp.listener;

import android.view.MotionEvent;
import android.view.View;

import com.dy.rcp.util.ViewUtil;

/**
 * A touch on the page shows its top menu again (faded in when animation is 0), and hides it 3 s later; the touch
 * still goes to the page.
 */
public class TouchAnimationListener implements View.OnTouchListener {
	private final View menu;
	private final int animation;
	private final Runnable hide = new Runnable() {
		@Override
		public void run() {
			ViewUtil.hideTopMenu(menu);
		}
	};

	public TouchAnimationListener(View menu, int animation) {
		this.menu = menu;
		this.animation = animation;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ViewUtil.showTopMenu(menu, animation == 0);
			menu.removeCallbacks(hide);
			menu.postDelayed(hide, 3000);
		}
		return false;
	}
}
