/*
 * Conversation list view that replaces the base list's rows with an IM adapter fed from the local
 * store; init builds the adapter and loads it, and reload refills it with the listed
 * conversations.
 */
package com.dy.imsa.msl;

import android.content.Context;
import android.util.AttributeSet;

import com.dy.imsa.srv.ImDbI;

import java.util.ArrayList;

/** IM's own list of conversations: {@link com.dy.rcp.view.temp.MsL} with IM's rows (msl_item_n). */
public class MsL extends com.dy.rcp.view.temp.MsL {
	protected MslAdapter imAdapter;

	public MsL(Context context) {
		super(context);
	}

	public MsL(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void init() {
		imAdapter = new MslAdapter(getContext(), new ArrayList<ImDbI.MsgG>(), this);
		setAdapter(imAdapter);
		setOnItemClickListener(imAdapter);
		reload();
	}

	@Override
	public void reload() {
		// Skips the refresh until init has created the adapter.
		if (imAdapter != null) {
			imAdapter.refresh(ImDbI.loadDb_(getContext()).listMsgGs());
		}
	}
}
