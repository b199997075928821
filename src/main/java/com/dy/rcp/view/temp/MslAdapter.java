/*
 * Adapter that shows message groups (ImDbI.MsgG) as MslItemN rows and opens MslChatAty when one is
 * tapped. The intent carries the tapped group and the color set through setTitleBarColor. mss is
 * the live backing list, and add and refresh change it before notifying the view.
 */
package com.dy.rcp.view.temp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dy.imsa.msl.MslChatAty;
import com.dy.imsa.srv.ImDbI;
import com.dy.rcpsdk.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MslAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private static final Logger L = LoggerFactory.getLogger(com.dy.imsa.msl.MslAdapter.class);

	protected Context             ctx;
	protected List<ImDbI.MsgG>    mss;
	protected MsL                 msl;
	protected ImDbI.MsgG          mine;
    protected String              color;

	public MslAdapter(Context ctx, List<ImDbI.MsgG> mss, MsL msl) {
		this.ctx = ctx;
		this.mss = mss;
		this.msl = msl;
		// Loaded once here, so later changes to the stored record are not seen by rows.
		this.mine = ImDbI.loadDb_(ctx).findMine();
	}

	@Override
	public int getCount() {
		return this.mss.size();
	}

	@Override
	public ImDbI.MsgG getItem(int position) {
		return this.mss.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts when items are added or replaced.
		return position;
	}
    long start;
    long finish;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // start is taken at row 0 and finish at row 6, so the logged cost spans binding rows 0
        // through 6 in one pass.
        if (position == 0) {
            start = System.currentTimeMillis();
        }
		MslItemN tv = (MslItemN) convertView;
		// Only freshly inflated rows get chk_init, mine and msl; recycled rows keep theirs and are
		// just updated.
		if (tv == null) {
			L.debug("msl item init ");
			tv = (MslItemN) LayoutInflater.from(this.ctx).inflate(R.layout.msl_item_n_temp, parent, false);
			tv.chk_init();
			tv.setMine(this.mine);
			tv.setMsl(this.msl);
		}
		
		tv.update(mss.get(position));
        if (position == 6) {
            finish = System.currentTimeMillis();
            L.debug("msl item cost : {}", finish - start);
        }
		return tv;
	}

    public void setTitleBarColor(String color) {
        this.color = color;
    }
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int index, long id) {
		Intent it = new Intent(ctx, MslChatAty.class);
		it.putExtra("MG", this.mss.get(index));
        it.putExtra("color", this.color);
		L.debug("MG : {}", this.mss.get(index));
		ctx.startActivity(it);
	}
	
	public void add(List<ImDbI.MsgG> mss) {
		// A null or empty batch leaves the list and view unchanged.
		if (mss == null || mss.size() == 0) return;
		this.mss.addAll(mss);
		this.notifyDataSetChanged();
	}
	
	public void refresh(List<ImDbI.MsgG> mss) {
		// Null or empty clears the current list in place; otherwise the caller's list becomes the
		// backing list, and later add calls write into it.
		if (mss == null || mss.size() == 0) {
			this.mss.clear();
		} else {
			this.mss = mss;
		}
		this.notifyDataSetChanged();
	}
}
