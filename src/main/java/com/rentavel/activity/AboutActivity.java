/*
 * Shows a screen that loads the page at Const.abouturl into a WebView, with an action-bar up
 * button that closes the screen.
 */
package com.rentavel.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.rentavel.R;
import com.rentavel.consts.Const;

/** 关于 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setTitle(R.string.about_title);
		actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		actionbar.setDisplayHomeAsUpEnabled(true);
		WebView webView = (WebView) findViewById(R.id.about_webview);
		// A plain WebViewClient keeps links tapped inside the page loading in this WebView rather
		// than going to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Const.abouturl);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button closes the screen, and the call still falls through to the superclass
		// handler.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
