/*
 * Handles connectivity-change broadcasts by logging the active network's type name, or logging
 * that none is available. In both cases it then calls refreshData. refreshData reloads data on
 * every screen it can reach: fragments held by the static MainActivity.activity, and exam
 * activities held in static BaseApp fields. It depends on MainActivity.activity being set.
 */
package com.dy.aikexue.receiver;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.activity.ExamDetailActivity;
import com.dy.aikexue.activity.ExamPackageActivity;
import com.dy.aikexue.activity.MainActivity;
import com.dy.aikexue.fragment.FirstMainFragment;
import com.dy.aikexue.fragment.MyExamFragement;
import com.dy.aikexue.fragment.SearchExamFragment;
import com.dy.aikexue.fragment.UserFragment;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            //获得ConnectivityManager对象
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取ConnectivityManager对象对应的NetworkInfo对象
            //获取当前的网络连接信息
            NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
            // A network counts here only when it exists and reports itself available, otherwise
            // the "no network" branch logs.
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                String name = activeNetInfo.getTypeName();
                Log.e("mark", "当前网络名称：" + name);

            } else {
                Log.e("mark", "没有可用网络");
            }

            // Data is refreshed on losing a connection as well as on gaining one.
            refreshData();
        }
    }

    public void refreshData() {

         Fragment fragment = MainActivity.activity.firstMainFragment;
        // The isAdded check limits the request to a fragment attached to its activity.
        if (fragment != null && fragment instanceof  FirstMainFragment && fragment.isAdded()) {
            FirstMainFragment firstMainFragment = (FirstMainFragment)fragment;
            firstMainFragment.startNetWorkRequest();
        }
        // Each activity is refreshed only when its BaseApp field is non-null.
        ExamPackageActivity examPackageActivity = BaseApp.examPackageActivity;
        ExamDetailActivity examDetailActivity = BaseApp.examDetailActivity;

        if (examPackageActivity != null) {
            examPackageActivity.getData();
        }
        if (examDetailActivity != null) {
            examDetailActivity.getData();
        }
        // The search and my-exam loaders are static and run only when that fragment is
        // MainActivity's current one; categories are requested before the exam list for
        // SearchExamFragment.Api.
        if (MainActivity.activity.CurFragment instanceof SearchExamFragment) {
            SearchExamFragment.getCategories();
            SearchExamFragment.getExamBase(SearchExamFragment.Api);
        }
        if (MainActivity.activity.CurFragment instanceof MyExamFragement) {
            MyExamFragement.getData();
        }

        Fragment userFragment = MainActivity.activity.userFragment;
        if (userFragment != null && userFragment instanceof UserFragment && userFragment.isAdded()) {
            UserFragment f = (UserFragment)userFragment;
            f.setData();
        }

    }
}
