/*
 * Lays out every row of a ListAdapter side by side from left to right. setAdapter and every data
 * change rebuild all child views from scratch through bind. onMeasure measures each child at its
 * natural width within the view's height. onLayout places the children one after another and
 * scrolls so the right end is in view. A tap on a child goes to performItemClick with its position
 * and id.
 */
package com.dy.rcp.view.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.dy.rcp.view.horizontallistview.util.ViewHelperFactory;

/**
 * A list laid out left to right: every row of the adapter, scrolled sideways when wider than the view.
 */
public class HListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * This observer is registered on the current adapter so that a data change rebuilds the
	 * children.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			bind();
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(true);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer is removed from the old adapter first, so that adapter no longer triggers
		// rebuilds of this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		bind();
	}

	private void bind() {
		// Every child is dropped and made anew with no view reuse, so each rebuild calls getView
		// once per row.
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// The index is copied to a final local so each click listener keeps its own row's
				// position.
				final int position = i;
				View child = adapter.getView(i, null, this);
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						performItemClick(v, position, adapter.getItemId(position));
					}
				});
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				// Children without layout params get wrap-content width and full height.
				// addViewInLayout skips a layout request per child; the single requestLayout after
				// the loop lays them all out.
				addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT), true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children may be as tall as this view but no taller, and as wide as they like.
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// x ends as the total width of the children. With widths 100, 80 and 120, the children
		// start at 0, 100 and 180. In a view 250 wide the scroll is then 300 - 250 = 50, and
		// narrower content scrolls by 0.
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// the last items stay in sight
		ViewHelperFactory.create(this).setScrollX(Math.max(0, x - (r - l)));
	}

	@Override
	public View getSelectedView() {
		// No selection is kept, so there is no selected view and setSelection does nothing.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
