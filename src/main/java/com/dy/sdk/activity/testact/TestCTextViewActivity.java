/*
 * Shows one agreement sentence in three CTextViews, and each view styles the trailing phrase
 * "云平台用户协议" through a different setTextSpan call. The first uses the "underline" style and the
 * second the "foreground" style. The third passes a SpanClickListener built with the green colour
 * resource and true, and that overload takes the value 18 last.
 */
package com.dy.sdk.activity.testact;

import android.app.Activity;
import android.os.Bundle;

import com.dy.sdk.R;
import com.dy.sdk.view.CTextView;

public class TestCTextViewActivity extends Activity {

    private String test = "已阅读并同意云平台用户协议";
    private CTextView ctv_test_span,ctv_test_span2,ctv_test_span3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_ctext_view);

        initCTVSpan();
    }

    private void initCTVSpan() {
        ctv_test_span =(CTextView) findViewById(R.id.ctv_test_span);
        ctv_test_span2 =(CTextView) findViewById(R.id.ctv_test_span2);
        ctv_test_span3 =(CTextView) findViewById(R.id.ctv_test_span3);

        ctv_test_span.setTextSpan(test,"云平台用户协议",18,"underline");
        ctv_test_span2.setTextSpan(test,"云平台用户协议",18,"foreground");
        //设置颜色及监听
        ctv_test_span3.setTextSpan(test,"云平台用户协议"
                ,new CTextView.SpanClickListener(getResources().getColor(R.color.green),true),18);
    }

}
