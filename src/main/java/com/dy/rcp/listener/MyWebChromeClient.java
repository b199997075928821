package com.dy.rcp.listener;

import android.webkit.WebChromeClient;

/**
 * The chrome client of the course video page.
 */
public class MyWebChromeClient extends WebChromeClient {
}
