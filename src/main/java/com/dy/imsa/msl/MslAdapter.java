/*
 * List adapter over message groups that reuses MslItemN rows and fills each through update. A tap
 * opens MslChatAty with the group and the saved title-bar color as extras. add appends to the
 * backing list and refresh replaces it, and both notify the list view.
 */
package com.dy.imsa.msl;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dy.imsa.R;
import com.dy.imsa.srv.ImDbI;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MslAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private static final Logger L = LoggerFactory.getLogger(MslAdapter.class);

	protected Context ctx;
	protected List<ImDbI.MsgG> mss;
	protected MsL msl;
	protected String color;

	public MslAdapter(Context ctx, List<ImDbI.MsgG> mss, MsL msl) {
		this.ctx = ctx;
		this.mss = mss;
		this.msl = msl;
	}

	@Override
	public int getCount() {
		return mss.size();
	}

	@Override
	public Object getItem(int idx) {
		return mss.get(idx);
	}

	@Override
	public long getItemId(int idx) {
		// Row ids are the hashCode of id_g, so groups with equal id_g get the same id.
		return mss.get(idx).id_g.hashCode();
	}

	@Override
	public View getView(int idx, View convertView, ViewGroup parent) {
		MslItemN item = (MslItemN) convertView;
		// chk_init and setMsl run once per newly inflated row; recycled rows keep that setup and
		// only get update.
		if (item == null) {
			item = (MslItemN) LayoutInflater.from(ctx).inflate(
					R.layout.msl_item_n, parent, false);
			item.chk_init();
			item.setMsl(msl);
		}

		item.update(mss.get(idx));

		return item;
	}

	public void setTitleBarColor(String color) {
		this.color = color;
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int idx, long id) {
		Intent it = new Intent(ctx, MslChatAty.class);
		it.putExtra("MG", mss.get(idx));
		it.putExtra("color", color);
		L.debug("MG : {}", mss.get(idx));
		ctx.startActivity(it);
	}

	public void add(List<ImDbI.MsgG> data) {
		if (data == null || data.size() == 0)
			return;

		mss.addAll(data);
		notifyDataSetChanged();
	}

	public void refresh(List<ImDbI.MsgG> data) {
		// Null or empty clears the current list in place; otherwise the adapter adopts the
		// caller's list object, so later add calls modify that list.
		if (data == null || data.size() == 0)
			mss.clear();
		else
			mss = data;
		notifyDataSetChanged();
	}
}
