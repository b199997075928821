package com.dy.imsa.msl;

import android.content.Context;
import android.util.AttributeSet;

import com.dy.imsa.srv.ImDbI;

/** IM's conversation row: the program's row ({@link com.dy.rcp.view.temp.MslItemN}) for the user of the store. */
public class MslItemN extends com.dy.rcp.view.temp.MslItemN {
	public MslItemN(Context context) {
		super(context);
	}

	public MslItemN(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void chk_init() {
		super.chk_init();
		setMine(ImDbI.loadDb_(getContext()).findMine());
	}
}
