/*
 * Feeds keyword suggestions to a list view, showing at most eight rows and coloring each literal
 * occurrence of the current search key inside every suggestion. The caller supplies the
 * suggestions through getList and the screen size through the setters before the list first draws.
 * getView reads the key from FragmentSearchTips on each call and passes it, with the row's
 * suggestion, to highlight, which builds the styled text. Row size is worked out from screenWidth
 * and screenHeight only when a row is first inflated.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.bean.KeyWord;
import com.dy.rcp.view.fragment.FragmentSearchTips;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索提示的adapter
 */
public class FragmentSearchTipsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<KeyWord> quickList;
	private LinearLayout.LayoutParams linearLayoutParams;
	private AbsListView.LayoutParams absListLayoutParams;
	/**
	 * Shared scratch value overwritten on every getView call; it is only meaningful between its
	 * assignment and the setText that follows.
	 */
	private SpannableStringBuilder textBuilder;
	private LayoutInflater inflater;
	private int screenWidth;
	private int screenHeight;
	private String key;
	private String text;

	public FragmentSearchTipsAdapter(Context mContext) {
		this.mContext = mContext;
		inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 获取tipsList的方法
	 * 
	 * @param list
	 */
	public void getList(ArrayList<KeyWord> list) {
		// Keeps the caller's list by reference; it must be set before the list view asks for a
		// count.
		this.quickList = list;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	@Override
	public int getCount() {
		// Caps the row count at eight: a list of 12 suggestions gives 8 rows, a list of 5 gives 5.
		return quickList.size() < 8 ? quickList.size() : 8;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_searchtips_adapter, parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.fragment_searchtips_adpater_text);
			// The text view fills the row, with a left margin of 20 raw pixels rather than dp.
			linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			linearLayoutParams.leftMargin = 20;
			holder.textView.setLayoutParams(linearLayoutParams);
			key = FragmentSearchTips.getKey();
			textBuilder = highlight(quickList.get(position).getKey(), key);
			// Each new row is 11/12 of screenWidth wide and 1/16 of screenHeight tall, so a 1080
			// by 1920 screen gives 990 by 120 pixels. Recycled rows keep the size set here, so the
			// screen setters must run before the first row is built.
			absListLayoutParams = new AbsListView.LayoutParams(screenWidth * 11 / 12, screenHeight / 16);
			convertView.setLayoutParams(absListLayoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row reuses its holder and size; only the highlighted text is rebuilt,
			// with the key read fresh.
			textBuilder = highlight(
					quickList.get(position).getKey(), FragmentSearchTips.getKey());
		}

		holder.textView.setText(textBuilder);
		return convertView;
	}

	class ViewHolder {
		TextView textView;
	}

	/**
	 * 文本中的部分文字颜色改变的方法
	 * 
	 * @param text
	 *            字符串
	 * @param target
	 *            需要高亮的关键字
	 * @return SpannableStringBuilder
	 */
	public static SpannableStringBuilder highlight(String text, String target) {
		// A null target is replaced so that Pattern.quote gets a string instead of failing.
		if (null == target) {
			target = "";
		}
		// Spans go on a new builder, so the caller's string is left unchanged.
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		// 关键字按字面匹配
		Pattern p = Pattern.compile(Pattern.quote(target));
		Matcher m = p.matcher(text);
		// Each non-overlapping match gets its own black span. For example, the text "java javac"
		// with target "java" is colored at 0–4 and 5–9. EXCLUSIVE_EXCLUSIVE keeps text inserted
		// later at either edge of a match uncolored.
		while (m.find()) {
			CharacterStyle span = new ForegroundColorSpan(Color.BLACK);
			spannable.setSpan(span, m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

}
