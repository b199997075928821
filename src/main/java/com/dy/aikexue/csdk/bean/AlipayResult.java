/*
 * Splits the raw text on ';' and keeps, for each known key, the text between "key={" and the last
 * '}'. A null or empty input, a missing key or a part without braces leaves that field null.
 */
package com.dy.aikexue.csdk.bean;

import android.text.TextUtils;

/**
 * What Alipay's PayTask.pay returns, read apart: "resultStatus={9000};memo={..};result={..}" (memo is not kept).
 */
public class AlipayResult {

    private String resultStatus;
    private String result;

    public AlipayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = value(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = value(part, "result");
            }
        }
    }

    private static String value(String part, String key) {
        String prefix = key + "={";
        int end = part.lastIndexOf("}");
        // Take "resultStatus={9000}": the prefix has 14 characters and the last '}' is at index
        // 18, which gives "9000".
        return part.startsWith(prefix) && end >= prefix.length() ? part.substring(prefix.length(), end) : null;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
