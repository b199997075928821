/*
 * Runs a search screen where one frame swaps between a history fragment and a tips fragment,
 * driven by the text typed into the search box. onCreate opens a fragment transaction, and
 * setDefaultFragment, reached through initDate, commits it to add the history fragment. After that
 * the text watcher calls setSearchTipsFragment or setSearchHistoryFragment, and each opens and
 * commits its own transaction. Two boolean flags, shared by these methods, record whether tips is
 * showing and whether the first tips view still needs a back-stack entry. The search icon checks
 * the network, then starts a detail activity with the typed text under "key", or an empty key when
 * the box is empty.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.fragment.FragmentSearchHistory;
import com.dy.rcp.view.fragment.FragmentSearchTips;
import com.dy.rcpsdk.R;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {

	// 初始化控件
	private ImageButton goBackImage;
	/**
	 * Hidden until text is entered; tapping it empties the box and returns to the history
	 * fragment.
	 */
	private ImageButton cancleTextImage;
	private ImageView searchImage;
	private EditText editText;

	// FragmentManager布局资源
	private FragmentManager fm;
	// Transaction
	private FragmentTransaction transaction;
	// 搜索历史Fragment
	private FragmentSearchHistory fragmentSearchHistory;
	// 搜索提示Fragment
	private FragmentSearchTips fragmentSearchTips;
	// 上述两个Fragment 的状态记录
	private boolean isHistoryFragmentFirstEixt = false;
	/**
	 * The first flag stays true until the first tips transaction, so only that transaction is put
	 * on the back stack; the second decides in afterTextChanged whether a new tips fragment is
	 * created or the current one is updated.
	 */
	private boolean isTipsFragmentEixt = false;

	// 软键盘关闭工具
	private InputMethodManager inputMethodManager;
	// EditText的监听器
	private TextWatcher editTextWatcher;

	// 设备分辨率工具
	private DisplayMetrics dm;
	// Wm资源
	private WindowManager wm;

	// 设备分辨率
	private int screenWidth;
	/**
	 * Set once in onCreate from the default display's metrics.
	 */
	private int screenHeight;

	// [onCreate] 1. 布局设置，软键盘设置，侦听器设置，分辨率配置 2. 初始化控件 3.初始化数据默认
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_search);

		// 获得分辨率
		dm = new DisplayMetrics();
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// 获得SoftInputMethodManager实例
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// 初始化Fragment
		fm = getSupportFragmentManager();
		// Left open here and committed later by setDefaultFragment, so initView must run first to
		// set fragmentSearchHistory.
		transaction = fm.beginTransaction();

		// 初始化视图及监听器
		initView();
		// 初始化事件
		initDate();
	}

	// [initView] 初始化本地控件及监听器
	private void initView() {

		goBackImage = (ImageButton) findViewById(R.id.activity_search_back);
		searchImage = (ImageView) findViewById(R.id.activity_search_search);
		cancleTextImage = (ImageButton) findViewById(R.id.activity_search_cancel);
		editText = (EditText) findViewById(R.id.activity_search_edittext);
		editTextWatcher = new EditWatcher();

		// 为editText 和 searchImage 设置监听器
		searchImage.setOnClickListener(this);
		editText.addTextChangedListener(editTextWatcher);

		// 取消按钮的点击事件
		cancleTextImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 清空editText
				editText.setText("");
				// 设置当前显示的Fragment
				setSearchHistoryFragment();
			}
		});
		// 初始的时候取消按钮不显示
		cancleTextImage.setVisibility(View.GONE);

		// 回退按钮的点击事件
		goBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 结束该Activity
				finish();
			}
		});

		// 初始搜索历史Fragment
		fragmentSearchHistory = (FragmentSearchHistory) fm.findFragmentByTag("History");
		// Looking up the "History" tag reuses a fragment the manager already holds, for example
		// after re-creation, instead of adding a second copy.
		if (fragmentSearchHistory == null)
			fragmentSearchHistory = new FragmentSearchHistory();
	}

	// [initDate] 初始数据
	private void initDate() {
		// 设置默认视图 显示搜索Fragment
		setDefaultFragment();
	}

	// [setDefaultFragment] 设置默认显示的Fragment
	private void setDefaultFragment() {
		// Adding only when not yet added keeps the same fragment instance from being added twice.
		if (!fragmentSearchHistory.isAdded())
			transaction.add(R.id.activity_newsearch_framelayout, fragmentSearchHistory, "History");
		// 设置第一次存在状态
		isHistoryFragmentFirstEixt = true;
		isTipsFragmentEixt = false;
		transaction.commit();
	}

	// [setSearchTipsFragment] 设置搜索输入后显示的Fragment
	private void setSearchTipsFragment() {
		// A committed transaction cannot be reused, so each switch begins a new one.
		transaction = fm.beginTransaction();
		// 重置搜索Tips
		FragmentSearchTips.key = "";
		// 新建TipsFragment
		fragmentSearchTips = new FragmentSearchTips();
		// 隐藏当前Fragment
		transaction.hide(fragmentSearchHistory);
		// 添加Tips Fragment
		transaction.add(R.id.activity_newsearch_framelayout, fragmentSearchTips, "Tips");
		// 第一次SearchHistory存在的时候添加到返回栈中
		if (isHistoryFragmentFirstEixt) {
			// With this entry, pressing back after the first tips view pops the transaction,
			// undoing the add of tips and the hide of history; later tips transactions are not
			// stacked.
			transaction.addToBackStack(null);
			// 设置为不是第一次存在
			isHistoryFragmentFirstEixt = false;
		}
		// 设置SearchTips存在
		isTipsFragmentEixt = true;
		transaction.commit();
	}

	// [setSearchHistoryFragment] 设置搜索框为空时显示的Fragment
	private void setSearchHistoryFragment() {
		// Tips removal and history show happen in one transaction; if no tips fragment was ever
		// made, only the show runs.
		transaction = fm.beginTransaction();
		// 更新历史表
		fragmentSearchHistory.shouldUpdateHistory();
		// 移除搜索提示
		if (fragmentSearchTips != null)
			transaction.remove(fragmentSearchTips);
		transaction.show(fragmentSearchHistory);
		// 设置状态为TipsFragment不存在
		isTipsFragmentEixt = false;
		transaction.commit();
	}

	// 为EditText 设置内容改变监听器
	class EditWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		// 过滤空内容
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty text brings back the history fragment.
			if (s.length() == 0) {
				setSearchHistoryFragment();
			} else if (s.length() == 1 && s.toString().equals(" ")) {
				// A lone space is cleared, which fires the watcher again with empty text.
				editText.setText("");
			} else {
				String str = s.toString();
				// A trailing space is trimmed: "abc " becomes "abc" and the cursor moves to index
				// 3. The setText call fires the watcher again with the trimmed text.
				if (str.endsWith(" ")) {
					str = str.trim();
					editText.setText(str.trim());
					editText.setSelection(str.length());
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text that contains any space, including an inner one as in "a b", leaves the
			// fragments and the cancel button unchanged.
			if (!s.toString().contains(" ")) {
				// 当输入为空时
				if (s.toString().equals("")) {
					// 显示历史Fragment
					setSearchHistoryFragment();
					// EditText右侧取消按钮不可见
					cancleTextImage.setVisibility(View.GONE);

					// 当第一次继续输入时
				} else if (!s.toString().equals("") && !isTipsFragmentEixt) {
					// 显示Tips
					setSearchTipsFragment();
					// 更新Tips的显示
					fragmentSearchTips.shoudleUpdateListView(s.toString());
					// 显示取消按钮
					cancleTextImage.setVisibility(View.VISIBLE);

					// 当Tip已经显示，并且继续输入时
				} else if (!s.toString().equals("") && isTipsFragmentEixt) {
					// 更新Tips的显示
					fragmentSearchTips.shoudleUpdateListView(s.toString());
					cancleTextImage.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	// [onClick] 搜索图标的点击事件
	@Override
	public void onClick(View v) {
		// Only the search icon is registered with this listener; the other buttons have their own.
		if (v.getId() == R.id.activity_search_search) {
			// 首先判断网络是否正常
			if (InternetUtil.hasInternet(this)) {
				// 当不为空时候
				if (!editText.getText().toString().equals("") && !editText.getText().toString().equals(null)) {
					// 点击搜索图标启动搜索
					Bundle bundle = new Bundle();
					bundle.putString("key", editText.getText().toString());
					// 开启Intent
					Intent intent = new Intent();
					intent.setClass(this, NewSearchDetailActivity.class);
					intent.putExtras(bundle);
					// Request code 1 marks a search with typed text; the empty-key search below
					// uses 0.
					startActivityForResult(intent, 1);
				} else {
					// 当为空的时候，搜索热点
					Bundle bundle = new Bundle();
					bundle.putString("key", "");
					Intent intent = new Intent();
					intent.setClass(this, NewSearchDetailActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			} else {
				// 网络不可用时
				ToastUtil.toastShort("当前网络不可用，请检查");
			}
		}
	}

	// [onBackPressed] 返回键处理：当处于编辑状态时，清空edittext的文字，否则结束Activity
	@Override
	public void onBackPressed() {
		// The superclass runs only when the box is empty, so present text is just cleared.
		if (!editText.getText().toString().equals("")) {
			// Clearing the text fires the watcher, which shows history again and hides the cancel
			// button.
			editText.setText("");
		} else {
			super.onBackPressed();
			finish();
		}
	}

	// [hideKeyboard] 关闭软件盘
	private void hideKeyboard() {
		// Hiding needs a focused view, because its window token is passed to the input method
		// manager.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
