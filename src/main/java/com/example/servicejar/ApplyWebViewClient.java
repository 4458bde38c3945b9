package com.example.servicejar;

import android.webkit.WebViewClient;

/**
 * Keeps the page's navigation inside the WebView; the page reports its own load (AppTop.loadSuccess).
 */
final class ApplyWebViewClient extends WebViewClient {
	ApplyWebViewClient(ApplyActivity activity) {
	}
}
