/*
 * Sorts help links by substring. Mailto links open a chooser to send mail with a subject from
 * resources; privacy and home links open through ACTION_VIEW intents, though on tablets privacy
 * loads in place. Eula and fibsreg links load inside the view. Returning false lets the WebView
 * load the URL; any other URL returns true and is neither loaded nor opened.
 */
package com.obvora.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvora.backgammon.R;

/** Intercepts hyperlinks in the help WebView */
class HelpWebViewClient extends WebViewClient {

	final HelpDialog helpDialog;
	
	HelpWebViewClient(HelpDialog helpDialog) {
		this.helpDialog = helpDialog;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean handled = true;

		if (url.indexOf("mailto:") != -1) {
			// Everything from the first '?' on is dropped, so only the recipient part reaches the
			// intent.
			String cleanUrl = (url.indexOf('?') != -1) ? url.substring(0, url.indexOf('?')) : url;
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(cleanUrl));
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, helpDialog.activity.app.activity.getResources().getString(R.string.title_subject));
			helpDialog.activity.app.activity.startActivity(Intent.createChooser(emailIntent, helpDialog.activity.app.activity.getResources().getString(R.string.title_share_with)));
		}
		else if (url.indexOf("privacy") != -1) {
			if (helpDialog.activity.app.tablet) {
				// On tablets the privacy page loads inside the view, after the container scrolls
				// to its top.
				helpDialog.container.fullScroll(View.FOCUS_UP);
				handled = false;
			}
			else {
				Intent webIntent = new Intent(Intent.ACTION_VIEW);
				webIntent.setData(Uri.parse("http://www.vendor.example/privacy"));
				helpDialog.activity.app.activity.startActivity(webIntent);
				handled = true;
			}
		}
		else if (url.indexOf("eula") != -1) {
			helpDialog.container.fullScroll(View.FOCUS_UP);
			handled = false;
		}
		else if (url.indexOf("fibsreg") != -1) {
			handled = false;
		}
		else if (url.equals("http://www.vendor.example/")) {
			Intent homeIntent = new Intent(Intent.ACTION_VIEW);
			homeIntent.setData(Uri.parse("http://www.vendor.example/"));
			helpDialog.activity.app.activity.startActivity(homeIntent);
			handled = true;
		}

		return handled;
	}
}
