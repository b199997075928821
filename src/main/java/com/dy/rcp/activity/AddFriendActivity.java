package com.dy.rcp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.view.fragment.FragmentAddFriend;
import com.dy.rcpsdk.R;

public class AddFriendActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		// The fragment is added only on first creation; a recreated activity keeps the restored
		// FragmentAddFriend and what was typed in it.
		if (savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment fragment = new FragmentAddFriend();
			ft.replace(R.id.activity_fragment_container, fragment);
			ft.commitAllowingStateLoss();
		}
	}
}
