package com.dy.ebssdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dy.rcp.view.SearchHotFlowLayout;

/**
 * Lays its children out in rows that wrap.
 */
public class XCFlowLayout extends SearchHotFlowLayout {

    public XCFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
