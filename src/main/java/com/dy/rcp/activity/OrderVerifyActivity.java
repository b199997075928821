/*
 * Shows a FragmentOrderVerify in the shared fragment container layout, replacing anything already
 * held in that container.
 */
package com.dy.rcp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.view.fragment.FragmentOrderVerify;
import com.dy.rcpsdk.R;

public class OrderVerifyActivity extends BaseFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
  
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        
        FragmentOrderVerify fragment = new FragmentOrderVerify();
        ft.replace(R.id.activity_fragment_container, fragment );
		
		// Allowed even after the state is saved, at the cost that the change may be lost if the
		// activity is restored.
		ft.commitAllowingStateLoss();
	}

}
