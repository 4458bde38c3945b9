package com.example.servicejar;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the page's navigation inside the WebView and hides the progress bar once the page has
 * finished, since AppDetail has no loadSuccess.
 */
final class TableWebViewClient extends WebViewClient {
	private TableActivity activity;

	TableWebViewClient(TableActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.progressBar.setVisibility(View.GONE);
	}
}
