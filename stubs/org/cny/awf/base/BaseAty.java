package org.cny.awf.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.cny.awf.net.http.H;

/**
 * REPLACEMENT for the maker's awf library, written from its callers: the base of its screens, which makes sure the
 * HTTP library has the application's context.
 */
public class BaseAty extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (H.CTX == null) {
            H.CTX = getApplicationContext();
        }
    }
}
