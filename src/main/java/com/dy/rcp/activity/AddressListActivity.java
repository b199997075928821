/*
 * Shows the address list screen by putting a FragmentAddressList, built with newInstance(true),
 * into the activity_address_list_layout container when the activity is created.
 */
package com.dy.rcp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.view.fragment.FragmentAddressList;
import com.dy.rcpsdk.R;

public class AddressListActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		// There is no savedInstanceState check, so a recreated activity replaces the restored
		// fragment with a new one.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = FragmentAddressList.newInstance(true);
		ft.replace(R.id.activity_address_list_layout, fragment);
		ft.commitAllowingStateLoss();
	}
}
