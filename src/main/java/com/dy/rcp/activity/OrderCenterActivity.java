/*
 * Hosts a FragmentOrderCenter in the shared fragment container and keeps a reference to it, so a
 * newly delivered intent can ask the existing fragment to refresh.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.view.fragment.FragmentOrderCenter;
import com.dy.rcpsdk.R;

public class OrderCenterActivity extends BaseFragmentActivity {

	FragmentOrderCenter temp ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
  
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        
        temp = new FragmentOrderCenter();
        
        ft.replace(R.id.activity_fragment_container, temp);
		
		// Commits even if the activity state was already saved, accepting that the change may be
		// lost on restore.
		ft.commitAllowingStateLoss();
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Runs when the activity is reopened while still running, so the existing fragment decides
		// whether to reload instead of a new one being built.
		if (temp!=null) {
			temp.refreshIfNeeded();
		}
		
	}

}
