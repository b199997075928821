package com.dy.rcp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.view.fragment.FragmentCreateGroup;
import com.dy.rcpsdk.R;

public class CreateGroupActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		// The fragment is added only on first creation; a recreated activity keeps the restored
		// FragmentCreateGroup. commitAllowingStateLoss avoids an exception if state was
		// already saved.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			FragmentCreateGroup fragment=new FragmentCreateGroup();
			ft.replace(R.id.activity_fragment_container, fragment);
			ft.commitAllowingStateLoss();
		}
	}
}
