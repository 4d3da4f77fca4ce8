package com.obvora.display;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.obvora.backgammon.R;
import com.obvora.widget.LockableScrollView;

import java.io.InputStream;
import java.util.Timer;

/**
 * Holds the screen metrics, the shared UI bitmaps and the window set-up for one activity. The
 * subclasses differ only in how they set up the window. Every metric is computed in the
 * constructor, because Launcher reads them before its content view exists. Sizes are given in dp
 * here and turned into pixels with scaleValue.
 */
public abstract class PlatformAdapter {
	/** Greys out and half-fades the icons and sliders of a disabled control. */
	public static final ColorFilter disabledFilter;
	static {
		ColorMatrix grey = new ColorMatrix();
		grey.setSaturation(0);
		ColorMatrix fade = new ColorMatrix();
		fade.setScale(1, 1, 1, 0.5f);
		grey.postConcat(fade);
		disabledFilter = new ColorMatrixColorFilter(grey);
	}

	public final Activity activity;
	public final Context context;
	public final Timer timer;
	public final Size displaySize;
	/** The activity window, stored by configureWindow. */
	public Window window;

	/** Set by Launcher on TV devices. */
	public boolean television;
	/** When set, the button bars and their content are inset by horizontalPadding/verticalPadding. */
	public boolean overscan;
	public final boolean tablet;

	/** Pixels per dp. */
	public final float scale;

	public final Drawable backgroundDrawable;
	public final Drawable background;
	/** Icon sheet, six iconSize cells wide and five high. */
	public final Bitmap icons;
	public final Size iconSize;
	/** Frame bitmap that BorderedFrame slices with a border of 2 * popupBorder + 1. */
	public final Bitmap popupImage;
	public final int popupBorder;
	public final Bitmap buttonIcon;
	public final Bitmap buttonIconPressed;

	public final Size cellSpacing;
	public final Size paddingSize;
	public final int horizontalPadding;
	public final int verticalPadding;
	public final int shadowColor;
	/** Corner radius of button backgrounds. */
	public final float buttonCornerRadius;
	/** Text size of bar titles, in px. */
	public final float titleTextSize;
	/** Text size of labels and messages, in px. */
	public final float labelTextSize;
	/** Text size of dialog text, in px. */
	public final float textSize;
	/** Default font size of web views. */
	public final int fontSize;
	/** Outer corner radius of panels. */
	public final float panelCornerRadius;
	/** Ring thickness and margin of panels. */
	public final int panelMargin;
	/** Outer corner radius of the help panel. */
	public final float helpPanelCornerRadius;
	public final int panelInset;
	public final int buttonHeight;
	public final int tallButtonHeight;
	public final int maxContentWidth;
	public final int scrollWidth;
	public final int dialogWidth;

	protected PlatformAdapter(Activity activity, Timer timer, Size displaySize) {
		this.activity = activity;
		this.context = activity;
		this.timer = timer;
		this.displaySize = displaySize;
		Resources res = activity.getResources();
		scale = res.getDisplayMetrics().density;
		tablet = res.getConfiguration().smallestScreenWidthDp >= 600;

		iconSize = new Size(scaleValue(48), scaleValue(48));
		cellSpacing = new Size(scaleValue(8), scaleValue(8));
		paddingSize = new Size(scaleValue(8), scaleValue(8));
		// The TV overscan margins.
		horizontalPadding = scaleValue(48);
		verticalPadding = scaleValue(27);
		shadowColor = 0x7f000000;
		buttonCornerRadius = 8 * scale;
		titleTextSize = 20 * scale;
		labelTextSize = 16 * scale;
		textSize = 16 * scale;
		fontSize = 16;
		panelCornerRadius = 12 * scale;
		panelMargin = scaleValue(2);
		helpPanelCornerRadius = 12 * scale;
		panelInset = scaleValue(4);
		buttonHeight = scaleValue(48);
		tallButtonHeight = scaleValue(64);
		// Fixed widths that fit the shorter side, so they hold in both orientations.
		int shortSide = Math.min(displaySize.width, displaySize.height);
		maxContentWidth = Math.min(shortSide, scaleValue(480));
		scrollWidth = Math.min(shortSide, scaleValue(480));
		dialogWidth = Math.min(shortSide, scaleValue(560));
		popupBorder = scaleValue(3);

		// The art is drawn for 1 dp per pixel and scaled here.
		icons = loadScaled(res, R.drawable.ui_icon_sheet, 6 * iconSize.width, 5 * iconSize.height);
		popupImage = loadScaled(res, R.drawable.ui_popup_frame, scaleValue(32), scaleValue(32));
		buttonIcon = loadScaled(res, R.drawable.ui_button, iconSize.width, iconSize.height);
		buttonIconPressed = loadScaled(res, R.drawable.ui_button_pressed, iconSize.width, iconSize.height);
		Bitmap backgroundBitmap = loadBitmap(res, R.drawable.ui_background);
		backgroundDrawable = createDrawable(res, backgroundBitmap);
		background = createDrawable(res, backgroundBitmap);
	}

	private Bitmap loadScaled(Resources res, int id, int width, int height) {
		return Bitmap.createScaledBitmap(loadBitmap(res, id), width, height, true);
	}

	/** Stores the window and applies this platform's window mode; called before setContentView. */
	public void configureWindow(Window w) {
		window = w;
	}

	/** Converts dp to whole pixels. */
	public int scaleValue(int v) {
		return Math.round(v * scale);
	}

	public boolean isMultiWindow() {
		return false;
	}

	/** Compact layouts position dialogs in window coordinates. */
	public boolean isCompact() {
		return isMultiWindow();
	}

	public Bitmap decodeStream(InputStream in) {
		return BitmapFactory.decodeStream(in);
	}

	/** Decodes a resource at its own pixel size, without density scaling. */
	public Bitmap loadBitmap(Resources res, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return BitmapFactory.decodeResource(res, id, options);
	}

	public Drawable createDrawable(Resources res, Bitmap b) {
		return new BitmapDrawable(res, b);
	}

	public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		return Bitmap.createBitmap(width, height, config);
	}

	public LockableScrollView createScrollView(Context c) {
		return new LockableScrollView(c);
	}

	/** Scroll views get no overscroll glow. */
	public void registerScrollView(LockableScrollView v) {
		v.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	public LockableScrollView createContentView(Context c) {
		LockableScrollView v = createScrollView(c);
		registerScrollView(v);
		return v;
	}

	public WebView createWebView(Context c) {
		return new WebView(c);
	}

	/** Web views get no overscroll glow. */
	public void registerWebView(WebView v) {
		v.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	public String getUserAgent() {
		return activity.getPackageName() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}
}
