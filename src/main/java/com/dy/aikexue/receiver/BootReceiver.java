/*
 * Logs each received broadcast, and adds a tagged log line when the action is a package being
 * added or removed.
 */
package com.dy.aikexue.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dy.aikexue.csdk.base.app.BaseApp;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		BaseApp.mlog("接受到广播");
       String action = intent.getAction();  
       
       // Actions are compared as literal strings, and only logging follows either match.
       if(action.equals("android.intent.action.PACKAGE_ADDED"))  //action为安装程序
        {  
        	 BaseApp.mlog("BootReceiver", "app installed ");
        }  
       else if(action.equals("android.intent.action.PACKAGE_REMOVED")) //为卸载程序
        {  
    	   BaseApp.mlog("BootReceiver", "app uninstalled");  
        }  
	}

}
