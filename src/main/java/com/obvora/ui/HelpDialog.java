/*
 * Lays out the help screen: a WebView loads the help link resource inside a rounded, translucent
 * grey panel, wrapped in padding and a lockable scroll view that is centred at the app's dialog
 * width. HelpWebViewClient gets this dialog so it can scroll the container and decide which links
 * stay in the view. handleBack lets the caller step back through visited help pages before leaving
 * help.
 */
package com.obvora.ui;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvora.backgammon.R;
import com.obvora.widget.LockableScrollView;
import com.obvora.widget.PaddedFrameLayout;

class HelpDialog extends PaddedFrameLayout {
	
	final GameView activity;
	
	private final Context context;

	/** HTML container view */
	final LockableScrollView container;

	/** Help text view */
	private final WebView helpView;
	
	public HelpDialog(GameView activity, Context context) {
		super(context);
		
		this.activity = activity;
		this.context = context;
		
		//Create help container HTML view
		LockableScrollView scrollView = activity.app.createScrollView(context);
		activity.app.registerScrollView(scrollView);
		this.container = scrollView;
		
		//Create help text view
		String helpLink = activity.app.activity.getResources().getString(R.string.help_link);
		WebView webView = activity.app.createWebView(context);
		webView.loadUrl(helpLink);
		webView.setBackgroundColor(0);
		webView.setId(62000);
		// Wrap-content height lets the page take its full length, with scrolling done by the outer
		// container.
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The client holds this dialog so link handling can reach the container and the game view.
		webView.setWebViewClient(new HelpWebViewClient(this));
		this.helpView = webView;
		
		WebSettings helpSettings = helpView.getSettings();
		helpSettings.setDefaultFontSize(activity.app.fontSize);

		// Each corner takes an x and a y radius, hence eight values; helpPanelCornerRadius 12 and panelInset
		// 4 give a radius of 8.
		float roundrad = activity.app.helpPanelCornerRadius - activity.app.panelInset;
		float[] radiusList = new float[] {roundrad, roundrad, roundrad, roundrad, roundrad, roundrad, roundrad, roundrad};
		
		// Nest the webView in a padded panel with rounded corners
		final LinearLayout v = new LinearLayout(context);
		v.setOrientation(LinearLayout.VERTICAL);
		final FrameLayout fl = new FrameLayout(context);
		fl.setPadding(activity.app.paddingSize.width, activity.app.paddingSize.height, activity.app.paddingSize.width, activity.app.paddingSize.height);
		// createPanel takes the full corner radius and inset, while the inner background uses
		// their difference, roundrad.
		final FrameLayout f = StatisticsView.createPanel(context, activity.app.helpPanelCornerRadius, activity.app.panelInset);
		final LinearLayout v1 = new LinearLayout(context);
		v1.setOrientation(LinearLayout.VERTICAL);
		// 0x7F303030 is a dark grey with alpha 0x7F, about half opaque.
		final PaintDrawable panelBackground = new PaintDrawable(0x7F303030);
		panelBackground.setCornerRadii(radiusList);
		v1.setBackground(panelBackground);
		v1.addView(helpView);
		f.addView(v1);
		fl.addView(f);
		v.addView(fl);
		container.addView(v);
		
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		//Set the help scroll view
		final LinearLayout wrapper = new LinearLayout(this.context);
		wrapper.setGravity(Gravity.CENTER);
		// The scroll view gets the fixed dialog width here, replacing the match-parent width set
		// on it above.
		wrapper.addView(container, new ViewGroup.LayoutParams(activity.app.dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(wrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/** Goes back to the previous link of the help screen */
	public boolean handleBack() {
		// Returns false when the web view has no page history, so the caller handles Back itself.
		boolean handled = false;
		if (helpView.canGoBack()) {
			helpView.goBack();
			handled = true;
		}
		return handled;
	}
}
