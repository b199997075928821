package com.dy.rcp.view.temp;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.widget.ListView;

import com.dy.imsa.srv.ImBinder;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.ImSrv;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of conversations, latest first, from the local IM store; a tap opens the chat. While registered (regRec)
 * it is bound to the IM service (ims) and reloads on each new message, sent message and login.
 */
public class MsL extends ListView implements ServiceConnection {
	/** The IM service, once bound. */
	public ImSrv ims;
	protected MslAdapter adapter;
	protected String color = "green";
	protected boolean registered;

	private final BroadcastReceiver changed = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};

	public MsL(Context context) {
		super(context);
	}

	public MsL(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Fills the list from the store. */
	public void init() {
		adapter = new MslAdapter(getContext(), new ArrayList<ImDbI.MsgG>(), this);
		adapter.setTitleBarColor(color);
		setAdapter(adapter);
		setOnItemClickListener(adapter);
		reload();
	}

	/** Loads the conversations again. */
	public void reload() {
		if (adapter == null) {
			return;
		}
		adapter.mine = ImDbI.loadDb_(getContext()).findMine();
		List<ImDbI.MsgG> l = ImDbI.loadDb_(getContext()).listMsgGs();
		adapter.refresh(l);
	}

	public void regRec() {
		if (registered) {
			return;
		}
		registered = true;
		getContext().bindService(new Intent(getContext(), ImSrv.CLS), this, Context.BIND_AUTO_CREATE);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
		for (String a : new String[] {"ON_IMC", "ON_NMB", "ON_SME", "ON_ULI"}) {
			lbm.registerReceiver(changed, new IntentFilter(a));
		}
		reload();
	}

	public void unregRec() {
		if (!registered) {
			return;
		}
		registered = false;
		getContext().unbindService(this);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(changed);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		ims = ((ImBinder) binder).im();
		reload();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		ims = null;
	}
}
