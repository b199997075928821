package com.dy.rcp.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.msl.IM;
import com.dy.imsa.msl.MslChatAtyStarter;
import com.dy.imsa.srv.ImDbI;

import java.util.ArrayList;
import java.util.List;

/**
 * The message tab: the conversations of the local IM store, latest first, with their unread counts; a tap opens
 * the chat. While registered (regRec) it reloads on each new message.
 */
public class FragmentIM extends Fragment {
	private ListView list;
	private TextView empty;
	private final List<ImDbI.MsgG> conversations = new ArrayList<ImDbI.MsgG>();
	private final BroadcastReceiver newMsg = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			load();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = new android.widget.FrameLayout(getActivity());
		list = new ListView(getActivity());
		empty = new TextView(getActivity());
		empty.setText("暂无消息");
		empty.setGravity(android.view.Gravity.CENTER);
		root.addView(list);
		root.addView(empty);
		list.setEmptyView(empty);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImDbI.MsgG mg = conversations.get(position);
				new MslChatAtyStarter(getActivity(), false, "green").onDone(0, mg);
			}
		});
		load();
		return root;
	}

	private void load() {
		if (list == null || getActivity() == null) {
			return;
		}
		ImDbI db = ImDbI.loadDb_(getActivity());
		conversations.clear();
		conversations.addAll(db.listMsgGs());
		List<String> rows = new ArrayList<String>();
		for (ImDbI.MsgG mg : conversations) {
			long unread = db.sumNoReadMsg(mg.id_g);
			rows.add(mg.alias_g + (unread > 0 ? " (" + unread + ")" : "") + "\n" + (mg.c == null ? "" : mg.c));
		}
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
		IM.chkUnread();
	}

	/** Starts listening for new messages. */
	public void regRec() {
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newMsg, new IntentFilter("ON_NMB"));
		load();
	}

	public void unregRec() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newMsg);
	}
}
