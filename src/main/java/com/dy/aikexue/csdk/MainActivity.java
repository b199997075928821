/*
 * An activity whose creation only inflates the common_csdk_activity_main layout as its content
 * view, with no further setup or state.
 */
package com.dy.aikexue.csdk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_csdk_activity_main);
    }
}
