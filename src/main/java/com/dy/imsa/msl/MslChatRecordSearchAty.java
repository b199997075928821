/*
 * Each edit of the search box reruns search, which queries the store for this conversation's
 * messages whose content holds the text. Only type-0 messages are kept in found, one row each.
 * found and the list's rows are built in the same order, so a tapped position maps straight to
 * found's message, and that message's idx is passed on.
 */
package com.dy.imsa.msl;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dy.imsa.R;
import com.dy.imsa.srv.ImDbI;

import org.cny.awf.base.BaseAty;
import org.cny.jwf.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the messages of one conversation ("target_msg") for a text; a found message opens the chat history at
 * it (MslChatRecordAty with target_msg and target_idx).
 */
public class MslChatRecordSearchAty extends BaseAty {
	private ImDbI.MsgG mg;
	private final List<ImDbI.MsgG> found = new ArrayList<ImDbI.MsgG>();
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msl_chat_record_search_aty);
		mg = (ImDbI.MsgG) getIntent().getSerializableExtra(MslChatRecordAty.TARGET_MSG);
		// Without the conversation there is nothing to search, so the screen closes at once.
		if (mg == null) {
			finish();
			return;
		}
		list = (ListView) findViewById(R.id.msl_chat_record_search_ls);
		EditText input = (EditText) findViewById(R.id.msl_chat_record_search_input);
		input.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(MslChatRecordSearchAty.this, MslChatRecordAty.class);
				it.putExtra(MslChatRecordAty.TARGET_MSG, mg);
				it.putExtra(MslChatRecordAty.TARGET_IDX, found.get(position).idx);
				startActivity(it);
			}
		});
	}

	/** Lists the text messages holding text, latest first. */
	void search(String text) {
		found.clear();
		List<String> rows = new ArrayList<String>();
		if (text.length() > 0) {
			// Asks for at most 100 matches, latest first, with no idx bound (before with idx 0).
			for (ImDbI.MsgG m : ImDbI.loadDb_(this).listMsgGs(mg.id_g, text, false, true, 0, 100, true)) {
				// Other message types are skipped, so found can hold fewer than 100 rows.
				if (m.t == 0) {
					found.add(m);
					rows.add(m.alias_g + "  " + Utils.tmsg(m.time, true) + "\n" + new String(m.c));
				}
			}
		}
		// An empty or blank query leaves the list empty.
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
