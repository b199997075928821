/*
 * Hosts any Fragment class named in the starting Intent. getStartIntent puts the class in the
 * FRAGMENT_CLASS extra, plus any optional extras. onCreate calls ensureFragment, which reads the
 * class through getFragmentClass, creates the fragment by reflection and gives it the Intent
 * extras as arguments. On first creation the fragment is then placed into android.R.id.content.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dy.rcp.BaseFragmentActivity;

public class CommonFragmentActivity extends BaseFragmentActivity {

    public static final String FRAGMENT_CLASS = "fragment_class";

    public static final String FRAGMENT_NAME = "Fragment";

    protected Fragment mFragment;

    /**
     * 构造跳转Intent
     *
     * @param context
     * @param fgClz
     * @return
     */
    public static <T extends Fragment> Intent getStartIntent(Context context, Class<T> fgClz) {
        return getStartIntent(context, fgClz, null);
    }

    /**
     * 构造跳转Intent
     *
     * @param context
     * @param fgClz
     * @param extras
     * @return
     */
    public static <T extends Fragment> Intent getStartIntent(Context context, Class<T> fgClz,
                                                             Bundle extras) {
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        // A Class object is Serializable, so it travels as a serializable extra and is read back
        // with getSerializableExtra.
        intent.putExtra(FRAGMENT_CLASS, fgClz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Make sure we have a fragment instance in {@link #mFragment}
     */
    protected void ensureFragment() {
        if (mFragment == null) {
            try {
                // newInstance needs a public no-argument constructor; any failure is only printed
                // and mFragment stays null. The arguments are all of the Intent's extras,
                // FRAGMENT_CLASS included.
                mFragment = getFragmentClass().newInstance();
                if (getIntent() != null) {
                    mFragment.setArguments(getIntent().getExtras());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Override to specify your class
     *
     * @return
     */
    protected Class<? extends Fragment> getFragmentClass() {
        Class<? extends Fragment> fgClass = null;
        try {
            fgClass = (Class<? extends Fragment>) getIntent().getSerializableExtra(FRAGMENT_CLASS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fgClass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureFragment();
        // On recreation the fragment manager restores the earlier fragment itself, so no
        // transaction is made.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, mFragment).commit();
        }
    }
}
