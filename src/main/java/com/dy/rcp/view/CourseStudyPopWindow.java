/*
 * Full-screen popup that shows a course's chapters and sections in an expandable list, built from
 * a content view supplied by the caller. Each constructor stores its data and runs
 * initLeftPopuptWindow, which wires the backdrop and back key, the three filter buttons and the
 * list. It then opens the section whose id matches skipId and applies the window settings. Closing
 * through the backdrop, the back key or hidePop first clears the backdrop and window background
 * and dismisses 250 ms later, and the dismiss listener clears them again.
 */
package com.dy.rcp.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.rcp.bean.CourseDirectory;
import com.dy.rcp.bean.CourseDirectoryData;
import com.dy.rcp.view.adapter.CourseDirectoryPopExpAdapter;
import com.dy.rcpsdk.R;

import java.util.List;

public class CourseStudyPopWindow extends PopupWindow

{

	/**
	 * Holds the content view of this popup.
	 */
	private View directory_layoutview;
	private ExpandableListView expListview_directory;
	private CourseDirectoryPopExpAdapter expDirectoryAdapter;
	private TextView text_all;
	private TextView text_marked;
	private TextView text_noted;
	private ImageView marked;
	private ImageView noted;
	private ImageView all;

	private Activity context;
	/**
	 * The adapter's source when linkId is null or empty.
	 */
	private CourseDirectory directoryContent;
	/**
	 * Used only when linkId is non-empty; the first constructor leaves both this and linkId null.
	 */
	private CourseDirectoryData directoryContentNew;
	/**
	 * Section id to open on creation; null or "0" skips the selection, and any other value is
	 * compared with each group's and child's tid.
	 */
	private String skipId;
	private String linkId;

	/**
	 * The "space" view in the content layout; tapping it closes the popup, and its background is
	 * changed on show and on close.
	 */
	private View space_exit;

	public CourseStudyPopWindow(Activity c, CourseDirectory content, String id,
			View contentView) {
		// MATCH_PARENT both ways plus focusable true make the popup cover the window and receive
		// key events such as back.
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		directory_layoutview = contentView;
		this.context = c;
		this.directoryContent = content;
		this.skipId = id;

		// Must run after the fields are assigned, because the list setup reads context, the
		// directory content, skipId and linkId.
		initLeftPopuptWindow();
	}
	public CourseStudyPopWindow(Activity c, CourseDirectoryData content, String id,
                            View contentView,String linkId) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        directory_layoutview = contentView;
        this.context = c;
        this.directoryContentNew = content;
        this.skipId = id;
        this.linkId=linkId;
        initLeftPopuptWindow();
    }

	public CourseDirectoryPopExpAdapter getExpDirectoryAdapter() {
		return expDirectoryAdapter;
	}

	public ExpandableListView getExpListview_directory() {
		return expListview_directory;
	}

	@Override
	public void showAtLocation(View parent, final int gravity, final int x,
			final int y) {
		// The popup is shown first, and 800 ms later the backdrop is set to the ftransparent
		// color; the no-argument Handler binds to the calling thread's Looper, so this must be
		// called on a thread that has one, normally the UI thread.
		super.showAtLocation(parent, gravity, x, y);
		Handler mHandle = new Handler();
		mHandle.postDelayed(new Runnable() {

			@Override
			public void run() {
				space_exit.setBackgroundDrawable(context.getResources()
						.getDrawable(R.color.ftransparent));
			}
		}, 800);

	}

	/**
	 * Walks the groups in order: a group whose tid equals skipId is expanded on its own and the
	 * search ends; otherwise its children are checked, and the first match expands its parent
	 * group and marks that child open, e.g. a match on group 3's second child expands group 3 and
	 * sets that child's isopen.
	 */
	private void SetItemSelectedWithClassID() {
		List<CourseDirectoryPopExpAdapter.CourseSection> resultlist = expDirectoryAdapter
				.getResultlist();
		boolean findItem = false;
		// Null or empty adapter data leaves every group as it is.
		if (resultlist == null || resultlist.size() < 1) {
			return;
		}
		for (int i = 0; i < resultlist.size(); i++) {
			CourseDirectoryPopExpAdapter.CourseSection section = resultlist
					.get(i);
			if (skipId.equals(section.tid)) {
				expandGroupItem(i, false);
				return;
			}
			List<CourseDirectoryPopExpAdapter.CourseSection> childlist = section.childsection;
			for (int j = 0; j < childlist.size(); j++) {
				CourseDirectoryPopExpAdapter.CourseSection section1 = childlist
						.get(j);
				if (skipId.equals(section1.tid)) {
					expandGroupItem(i, false);
					section1.isopen = true;
					findItem = true;
					break;
				}
			}
			if (findItem) {
				break;
			}
		}
	}

	/**
	 * Runs before each delayed dismiss and again from the dismiss listener, so the backgrounds are
	 * cleared during the 250 ms wait and after any dismiss path.
	 */
	public void setPopSpaceTransparent() {
		space_exit.setBackgroundDrawable(context.getResources().getDrawable(
				R.color.transparent));
		this.setBackgroundDrawable(context.getResources().getDrawable(
				R.color.transparent));
	}

	// 初始化左侧PopupWindow
	protected void initLeftPopuptWindow() {
		initSpace();
		initPopTopMenu();
		initPopExpListView();

	}

	private void initSpace() {
		space_exit = directory_layoutview.findViewById(R.id.space);
		space_exit.setOnClickListener(new PopuWindowSpaceClickListener());
		setOnKeyBackListener();
	}

	/**
	 * lin_pop takes focus so that its key listener receives keys; on back key-down the backdrop is
	 * cleared and the popup dismisses 250 ms later.
	 */
	public void setOnKeyBackListener() {
		// 设置按键监听
		final LinearLayout lin_pop = (LinearLayout) directory_layoutview
				.findViewById(R.id.lin_pop);
		lin_pop.requestFocus();
		lin_pop.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						setPopSpaceTransparent();
						Handler mHandle = new Handler();
						mHandle.postDelayed(new Runnable() {

							@Override
							public void run() {
								dismiss();
							}
						}, 250);
					}
				}
				// Returns true for every key and action, so all keys are consumed while lin_pop
				// has focus, including the back key-up.
				return true;
			}
		});

	}

	/**
	 * The three icons act as exclusive tabs: each click makes its own label white with the
	 * selected drawable, sets the other two to black with unselected drawables, and refreshes the
	 * adapter if it exists.
	 */
	private void initPopTopMenu() {
		text_all = (TextView) directory_layoutview.findViewById(R.id.text_all);
		text_marked = (TextView) directory_layoutview
				.findViewById(R.id.text_market);
		text_noted = (TextView) directory_layoutview
				.findViewById(R.id.text_noted);

		all = (ImageView) directory_layoutview.findViewById(R.id.CheckBox_all);
		all.setClickable(true);
		// marked and noted are assigned further down; this handler reads them only when clicked,
		// which is after setup has finished.
		all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				text_marked.setTextColor(Color.BLACK);
				text_noted.setTextColor(Color.BLACK);
				text_all.setTextColor(Color.WHITE);
				marked.setImageResource(R.drawable.markrt_un);
				noted.setImageResource(R.drawable.noted_un);
				all.setImageResource(R.drawable.all);
				if (expDirectoryAdapter != null) {
					expDirectoryAdapter.notifyDataSetChanged();
				}
			}

		});

		marked = (ImageView) directory_layoutview
				.findViewById(R.id.CheckBox_market);
		marked.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				text_marked.setTextColor(Color.WHITE);
				text_noted.setTextColor(Color.BLACK);
				text_all.setTextColor(Color.BLACK);
				marked.setImageResource(R.drawable.market);
				noted.setImageResource(R.drawable.noted_un);
				all.setImageResource(R.drawable.all_un);
				if (expDirectoryAdapter != null) {
					expDirectoryAdapter.notifyDataSetChanged();
				}
			}
		});

		noted = (ImageView) directory_layoutview
				.findViewById(R.id.CheckBox_noted);
		noted.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				text_marked.setTextColor(Color.BLACK);
				text_noted.setTextColor(Color.WHITE);
				text_all.setTextColor(Color.BLACK);
				marked.setImageResource(R.drawable.markrt_un);
				noted.setImageResource(R.drawable.noted);
				all.setImageResource(R.drawable.all_un);

				if (expDirectoryAdapter != null) {
					expDirectoryAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initPopExpListView() {

		expListview_directory = (ExpandableListView) directory_layoutview
				.findViewById(R.id.chapter_section_explistview);

		// A non-null, non-empty linkId makes the adapter use directoryContentNew, and anything
		// else uses directoryContent.
		if (expDirectoryAdapter == null) {
			if(linkId != null && !"".equals(linkId)){
				expDirectoryAdapter = new CourseDirectoryPopExpAdapter(context,
						directoryContentNew );
			}
			else{
				expDirectoryAdapter = new CourseDirectoryPopExpAdapter(context,
						directoryContent );
			}			
		}
		expListview_directory.setAdapter(expDirectoryAdapter);
		expListview_directory.setGroupIndicator(null);
		expListview_directory
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes group taps, so groups do not expand or collapse
						// on tap; setGroupClickListener replaces this handler.
						return true;
					}
				});
		expListview_directory
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {

						// false lets the list apply its default child click handling;
						// setChildTextClickListener replaces this handler.
						return false;
					}
				});

		// Runs after setAdapter because SetItemSelectedWithClassID reads the adapter's data and
		// expands groups in the list.
		if (skipId != null && !"0".equals(skipId)) {
			SetItemSelectedWithClassID();
		}

		
		createPopWindow();
	}

	private void createPopWindow() {
		// Sets again the same view given to the constructor, together with the fade animation and
		// outside-touch handling.
		setContentView(directory_layoutview);
		setAnimationStyle(R.style.AnimationFade);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Dismissal by any route, including outside touches, leaves the backdrop and
				// window background cleared.
				setPopSpaceTransparent();
			}

		});
	}

	public void setGroupClickListener(ExpandableListView.OnGroupClickListener groupListener) {
		expListview_directory.setOnGroupClickListener(groupListener);
	}

	public void setChildTextClickListener(ExpandableListView.OnChildClickListener childListener) {
		expListview_directory.setOnChildClickListener(childListener);
	}

	/**
	 * Expands only groupPosition and collapses every other group, keeping each group's isopen flag
	 * in step; isAllClose true collapses them all, e.g. with 4 groups and groupPosition 2, group 2
	 * opens and groups 0, 1 and 3 close.
	 */
	public void expandGroupItem(int groupPosition, boolean isAllClose) {
		if (expListview_directory == null) {
			return;
		}
		for (int i = 0; i < expDirectoryAdapter.getGroupCount(); i++) {
			if (i == groupPosition && !isAllClose) {
				expListview_directory.expandGroup(i);
				expDirectoryAdapter.getGroup(i).isopen = true;
			} else {
				expListview_directory.collapseGroup(i);
				expDirectoryAdapter.getGroup(i).isopen = false;
			}
		}
	}

	public void hidePop() {
		// Does nothing when the popup is not showing; otherwise it clears the backdrop and
		// dismisses after 250 ms.
		if (this != null && this.isShowing()) {
			setPopSpaceTransparent();
			Handler mHandle = new Handler();
			mHandle.postDelayed(new Runnable() {

				@Override
				public void run() {
					dismiss();
				}
			}, 250);
		}
	}

	/**
	 * Attached to the backdrop in initSpace, so a tap outside the panel closes the popup the same
	 * way hidePop does.
	 */
	public class PopuWindowSpaceClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (this != null && CourseStudyPopWindow.this.isShowing()) {
				setPopSpaceTransparent();
				Handler mHandle = new Handler();
				mHandle.postDelayed(new Runnable() {

					@Override
					public void run() {
						dismiss();
					}
				}, 250);
			}
		}
	}
}
