/*
 * Hosts a course's dynamic feed as four fragment tabs in a FragmentTabHost, with the visible tab
 * chosen through a separate RadioGroup. A fifth radio button opens an add dialog fragment.
 * onCreate reads the course id, name, purchase flag and author id from the launching intent before
 * building the views. The dialog receives the id, the author id and the purchase flag as
 * arguments, and the back image only finishes the activity.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.Toast;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.view.fragment.FragmentCDyAddDialog;
import com.dy.rcp.view.fragment.FragmentCDyFind;
import com.dy.rcp.view.fragment.FragmentCDyFriend;
import com.dy.rcp.view.fragment.FragmentCDyIndex;
import com.dy.rcp.view.fragment.FragmentCDyMessage;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CourseDynamicActivity extends BaseFragmentActivity {

	private Logger logger = LoggerFactory.getLogger(CourseDynamicActivity.class);
	private Context context;
	private ImageButton courseDynamicClose;
	private View parentView;
	private PopupWindow addPopupWindow;
	private View addPopupWindowView;
	
	public int courseId;
	public int uid;
	public String courseName;
	// 存储是否参与过这门课程
	private boolean hasPurchased;

	private LayoutInflater layoutInflater;
	private FragmentTabHost mTabHost;
	private RadioGroup mTabRg;
	public Dysso sso;
	private ImageView askBackImg;
	private Bundle bundle;
	
	private int operation = -1;
	

	// Fragment Array
	private Class<?>[] fragmentArray = { FragmentCDyIndex.class,
			FragmentCDyMessage.class, FragmentCDyFind.class,
			FragmentCDyFriend.class };

	// 存储图片的数组
	private int[] mImageViewArray = { R.drawable.course_dyn_aty_home,
			R.drawable.course_dyn_aty_message, R.drawable.course_dyn_aty_find,
			R.drawable.course_dyn_aty_friend };

	// 存储四个tab的标签
	private String[] mTextviewArray = { "首页", "消息", "发现", "好友" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.course_dynamic_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.course_dynamic_item_titlebar);
		context = this;
		bundle = getIntent().getExtras();
		courseId = bundle.getInt("courseId");
		courseName = bundle.getString("courseName");
		hasPurchased = bundle.getBoolean("hasPurchased", false);
		// uid here holds the course author's id, read from courseAuthorId rather than from a uid
		// key.
		uid = bundle.getInt("courseAuthorId");
		sso = Dysso.createInstance(context);
		initViewHost();
		initNormalView();
	}

	/**
	 * 初始化fragment
	 */
	private void initViewHost() {
		logger.info("init initViewHost");
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(R.id.course_dyn_activity_tabhost);
		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.course_dyn_fragmentactivity);
		// fragmentArray, mImageViewArray and mTextviewArray are parallel: index i gives tab i its
		// fragment class, icon and tag. The loop length comes from fragmentArray, so the other two
		// arrays must be at least as long.
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// The label text serves only as the tab's tag; the indicator view shows just the icon.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(
					getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}

		mTabRg = (RadioGroup) findViewById(R.id.tab_rg_menu);
		mTabRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Radio ids map by hand to tab indexes 0 to 3; tab_rb_5 switches no tab.
				if (checkedId == R.id.tab_rb_1) {
					mTabHost.setCurrentTab(0);
				} else if (checkedId == R.id.tab_rb_2) {
					mTabHost.setCurrentTab(1);

				} else if (checkedId == R.id.tab_rb_3) {
					mTabHost.setCurrentTab(2);
				} else if (checkedId == R.id.tab_rb_4) {
					mTabHost.setCurrentTab(3);
				} else if (checkedId == R.id.tab_rb_5) {
					Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
	
				}
			}
		});
		// Starts on the first tab whichever radio button the layout checks at first.
		mTabHost.setCurrentTab(0); 
		
		// Opens the dialog on every tap, apart from the checked-change branch above, which runs
		// only when the check state actually changes.
		findViewById(R.id.tab_rb_5).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					// Shadows the activity's intent bundle; this fresh bundle carries only the
					// dialog's arguments.
					Bundle bundle = new Bundle();
					bundle.putInt("courseId", courseId);
					bundle.putInt("uid", uid);
					bundle.putBoolean("hasPurchased", hasPurchased);
					FragmentCDyAddDialog dialogFragment = new FragmentCDyAddDialog();
					dialogFragment.setArguments(bundle);
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					dialogFragment.show(ft, "send");
				}
			
		});
		
	}

	/**
	 * 给Tab按钮设置图标
	 */
	private View getTabItemView(int index) {
		// Inflated with no parent, so layout parameters set on the item's root are not applied.
		View view = layoutInflater.inflate(R.layout.course_dyn_aty_item, null);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.course_dyn_aty_imageview);
		imageView.setImageResource(mImageViewArray[index]);

		return view;
	}
	private void initNormalView() {
		// Looked up only once, so a repeat call reuses the same view.
		if (askBackImg == null) {
			askBackImg = (ImageView) findViewById(R.id.ask_backImg);
		}
		askBackImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
	}

}
