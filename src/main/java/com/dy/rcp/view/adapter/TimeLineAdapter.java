/*
 * Lists learning-timeline entries in item_timeline rows. getView reuses or inflates a row and
 * cycles its icon by position. For entries of type 10 it fills in the study time and a title built
 * by returnTitle from the entry's sections; entries of other types are shown with blank text.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.bean.TimeLineBean;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

public class TimeLineAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<TimeLineBean.TimeLine> timeLineList;
	/**
	 * Holder of the row being bound, set at the start of each getView.
	 */
	private ViewHolder viewHolder;

	public TimeLineAdapter(Context context,
			ArrayList<TimeLineBean.TimeLine> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null list is replaced by an empty one, so getCount returns 0.
		if (list != null) {
			timeLineList = list;
		} else {
			timeLineList = new ArrayList<>();
		}
	}

	@Override
	public int getCount() {
		return timeLineList.size();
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
	public View getView(int position, View rootview, ViewGroup parent) {
		if (rootview == null) {
			rootview = inflater.inflate(R.layout.item_timeline, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.timelineicon = (ImageView) rootview
					.findViewById(R.id.timeline_icon);
			viewHolder.sectionname = (TextView) rootview
					.findViewById(R.id.text_name);
			viewHolder.studytime = (TextView) rootview
					.findViewById(R.id.text_studytime);
			viewHolder.text = (TextView) rootview.findViewById(R.id.text);
			rootview.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) rootview.getTag();
		}

		// Icons repeat every three rows: positions 0 and 3 get icon1, 1 and 4 get icon2, 2 and 5
		// get icon3. The default case is unreachable for non-negative positions.
		switch (position % 3) {
		case 0:
			viewHolder.timelineicon.setImageResource(R.drawable.timeline_icon1);
			break;
		case 1:
			viewHolder.timelineicon.setImageResource(R.drawable.timeline_icon2);
			break;
		case 2:
			viewHolder.timelineicon.setImageResource(R.drawable.timeline_icon3);
			break;

		default:
			break;
		}

		TimeLineBean.TimeLine timeLine = timeLineList.get(position);
		if (timeLine.getType()==10) {
			viewHolder.text.setVisibility(View.VISIBLE);
			TimeLineBean.Title tile = timeLine.getData();
			ArrayList<TimeLineBean.Sections> sectionList = tile.getSections();
			String titleString = returnTitle(sectionList);
			viewHolder.studytime.setText(timeLine.getTime());
			viewHolder.sectionname.setText(titleString);
		} else {
			// Text is cleared for types other than 10 so a reused row does not show an earlier
			// entry's data.
			viewHolder.text.setVisibility(View.GONE);
			viewHolder.studytime.setText("");
			viewHolder.sectionname.setText("");
		}
		
		return rootview;
	}

	/**
	 * 拼接学习路线内容
	 */
	private String returnTitle(ArrayList<TimeLineBean.Sections> sectionList) {
		// Sections with pid 0 are put in front and the others are appended after four spaces; e.g.
		// [(pid 2,"B"), (pid 0,"A")] gives "    B", then "A    B". A null list gives an empty
		// string.
		String title = "";
		if (sectionList == null) {
			title = "";
		} else {

			for (TimeLineBean.Sections sections : sectionList) {

				if (sections.getPid() == 0) {
					title = sections.getTitle() + title;
				} else {
					title += "    " + sections.getTitle();
				}
			}
			// 标题 defaultContent 显示为引言
			title = title.replaceAll("defaultContent", "引言");
		}
		return title;
	}

	class ViewHolder {
		ImageView timelineicon;
		TextView sectionname;
		TextView studytime;
		TextView text;
	}

}
