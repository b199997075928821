package com.dy.rcp.view.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Rows built in code for the plain list adapters: a vertical block of text lines.
 */
final class TextRows {
	private TextRows() {
	}

	/** A row of lines, the first one larger; reuses convertView when it is such a row. */
	static LinearLayout row(Context context, View convertView, CharSequence... lines) {
		LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				context.getResources().getDisplayMetrics());
		row.setPadding(pad, pad / 2, pad, pad / 2);
		row.removeAllViews();
		for (int i = 0; i < lines.length; i++) {
			if (lines[i] == null || lines[i].length() == 0) {
				continue;
			}
			TextView t = new TextView(context);
			t.setText(lines[i]);
			t.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == 0 ? 16 : 13);
			row.addView(t);
		}
		return row;
	}
}
