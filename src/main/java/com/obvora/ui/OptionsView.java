package com.obvora.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvora.backgammon.R;
import com.obvora.display.PlatformAdapter;
import com.obvora.widget.AnimatingViewFlipper;
import com.obvora.widget.BorderedFrame;
import com.obvora.widget.CenteredLinearLayout;
import com.obvora.widget.CheckBoxRowView;
import com.obvora.widget.IconRowView;
import com.obvora.widget.LockableScrollView;
import com.obvora.widget.PaddedFrameLayout;
import com.obvora.widget.RadioItemView;
import com.obvora.widget.SettingRow;
import com.obvora.widget.SingleChoiceGroup;
import com.obvora.widget.SliderRow;

public class OptionsView extends PaddedFrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{	
	private final Context context;
	private final int innerPadding;
	private final int outerPadding;
	private final AnimatingViewFlipper flipper;
	final LockableScrollView scrollView;
	private final IconRowView gameRow;
	private final IconRowView difficultyRow;
	private final IconRowView colorRow;
	final SliderRow volumeSlider;
	final SettingRow matchPointsRow;
	final SliderRow matchPointsSlider;
	final SettingRow minMatchPointsRow;
	final SliderRow minMatchPointsSlider;
	final SettingRow maxMatchPointsRow;
	final SliderRow maxMatchPointsSlider;
	private final IconRowView endTurnRow;
	private final CheckBoxRowView animationsRow;
	private final CheckBoxRowView soundRow;
	private final CheckBoxRowView vibrateRow;
	private final LinearLayout panel;
	private SingleChoiceGroup selectionGroup;
	private Bitmap[] gameModeIcons;
	private String[] gameModeNames;
	private String[] difficultyNames;
	private String[] colorNames;
	private String[] endTurnNames;
	private int gameModeIndex;
	private int difficultyIndex;
	private int colorIndex;
	int matchPoints;
	int minMatchPoints;
	int maxMatchPoints;
	private int endTurnIndex;
	private int turnMode;
	private boolean closing;
	private float[] cornerRadii;
	final GameView host;
	final PlatformAdapter screenMetrics;
	
	public OptionsView(Context context, GameView host)
	{
		super(context);
		
		float offRadius;
		
		this.context = context;
		this.host = host;
		screenMetrics = host.app;
		
		innerPadding = screenMetrics.scaleValue(4);
		outerPadding = screenMetrics.scaleValue(4);
		closing = false;
		offRadius = screenMetrics.panelCornerRadius - screenMetrics.panelMargin;
		cornerRadii = new float[] {offRadius, offRadius, offRadius, offRadius, offRadius, offRadius, offRadius, offRadius};
		
		// Create screen
		
		flipper = new AnimatingViewFlipper(context);
		scrollView = screenMetrics.createContentView(context);
		
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(column.VERTICAL);
		
		{// Create game settings
			final PlayerSettings options = host.getOptions();
			final Resources resources = getResources();
			
			gameModeNames = new String[]{resources.getString(R.string.text_ai),
				resources.getString(R.string.text_2player),
				resources.getString(R.string.text_online)};
			difficultyNames = new String[]{resources.getString(R.string.text_easy),
				resources.getString(R.string.text_normal),
				resources.getString(R.string.text_hard)};
			colorNames = new String[]{resources.getString(R.string.text_color_white),
				resources.getString(R.string.text_color_black)};
			endTurnNames = new String[]{resources.getString(R.string.text_auto),
				resources.getString(R.string.text_manual)};
			
			gameModeIcons = new Bitmap[gameModeNames.length];
			gameModeIcons[0] = CheckBoxRowView.createIcon(screenMetrics, 0, 3);
			gameModeIcons[1] = CheckBoxRowView.createIcon(screenMetrics, 1, 3);
			gameModeIcons[2] = CheckBoxRowView.createIcon(screenMetrics, 2, 3);
			
			gameModeIndex = options.opponentType;
			difficultyIndex = options.difficulty;
			colorIndex = options.colorIndex;
			matchPoints = options.matchLength;
			minMatchPoints = options.minMatchPoints;
			maxMatchPoints = options.maxMatchPoints;
			endTurnIndex = options.endTurnMode;
			turnMode = options.variant;
			
			gameRow = createChoiceRow(resources.getString(R.string.text_game),
				gameModeNames[gameModeIndex], false, false, 60001);
			difficultyRow = createChoiceRow(resources.getString(R.string.text_difficulty),
				difficultyNames[difficultyIndex], false, false, 60002);
			colorRow = createChoiceRow(resources.getString(R.string.text_color),
				colorNames[colorIndex], false, false, 60003);
				
			matchPointsRow = createCountRow(resources.getString(R.string.text_match_points),
				resources.getQuantityString(R.plurals.text_points, matchPoints, matchPoints),
				false, false, 60004);
			matchPointsRow.getButton().setEnabled(false);
			matchPointsSlider = createSliderRow(options.matchLength, false, false, 60005);
			matchPointsSlider.setSideButtonListener(new SliderButtonListener(this));
			matchPointsSlider.setOnSlideListener(new MatchPointsSliderListener(this, resources));
				
			minMatchPointsRow = createCountRow(resources.getString(R.string.text_min_match_points),
				resources.getQuantityString(R.plurals.text_points, minMatchPoints, minMatchPoints),
				false, false, 60006);
			minMatchPointsRow.getButton().setEnabled(false);
			minMatchPointsSlider = createSliderRow(options.minMatchPoints, false, false, 60007);
			minMatchPointsSlider.setSideButtonListener(new MinMatchPointsStepListener(this));
			minMatchPointsSlider.setOnSlideListener(new MinMatchPointsSliderListener(this, resources));
			
			maxMatchPointsRow = createCountRow(resources.getString(R.string.text_max_match_points),
				resources.getQuantityString(R.plurals.text_points, maxMatchPoints, maxMatchPoints),
				false, false, 60008);
			maxMatchPointsRow.getButton().setEnabled(false);
			maxMatchPointsSlider = createSliderRow(options.maxMatchPoints, false, false, 60009);
			maxMatchPointsSlider.setSideButtonListener(new MaxMatchPointsStepListener(this));
			maxMatchPointsSlider.setOnSlideListener(new MaxMatchPointsSliderListener(this, resources));
			
			endTurnRow = createChoiceRow(resources.getString(R.string.text_endturn),
				endTurnNames[endTurnIndex], false, true, 60010);
			
			animationsRow = createToggleRow(resources.getString(R.string.text_animations),
				options.showAnimations, false, false, 60011);
			soundRow = createToggleRow(resources.getString(R.string.text_sound),
				options.playSounds, false, false, 60012);
			soundRow.getCheckBox().setOnCheckedChangeListener(new EnableToggleListener(this));
			volumeSlider = createSliderRow(options.volume, false, false, 60013);
			volumeSlider.setEnabled(options.playSounds);
			vibrateRow = createToggleRow(resources.getString(R.string.text_vibrate),
				options.vibrate, false, true, 60014);
			
			FrameLayout layout = new FrameLayout(context);
			layout.setPadding(screenMetrics.cellSpacing.width, screenMetrics.cellSpacing.height,
				screenMetrics.cellSpacing.width, screenMetrics.cellSpacing.height);
			
			FrameLayout stack = StatisticsView.createPanel(context, screenMetrics.panelCornerRadius, screenMetrics.panelMargin);
			
			panel = new LinearLayout(context);
			panel.setOrientation(panel.VERTICAL);
			PaintDrawable drawable = new PaintDrawable(0x7F303030);
			drawable.setCornerRadii(cornerRadii);
			panel.setBackground(drawable);
			
			panel.addView(createSectionHeader(resources.getString(R.string.text_general)));
			panel.addView(createVerticalGap());
			panel.addView(gameRow);
			panel.addView(createDivider());
			panel.addView(difficultyRow);
			panel.addView(createDivider());
			panel.addView(colorRow);
			panel.addView(createDivider());
			panel.addView(matchPointsRow);
			panel.addView(matchPointsSlider);
			panel.addView(createDivider());
			panel.addView(minMatchPointsRow);
			panel.addView(minMatchPointsSlider);
			panel.addView(createDivider());
			panel.addView(maxMatchPointsRow);
			panel.addView(maxMatchPointsSlider);
			
			panel.addView(createDivider());
			panel.addView(endTurnRow);
			
			panel.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
			
			stack.addView(panel);
			layout.addView(stack);
			column.addView(layout);
			
			layout = new FrameLayout(context);
			layout.setPadding(screenMetrics.cellSpacing.width, screenMetrics.cellSpacing.height,
				screenMetrics.cellSpacing.width, screenMetrics.cellSpacing.height);
			
			stack = StatisticsView.createPanel(context, screenMetrics.panelCornerRadius, screenMetrics.panelMargin);
			
			LinearLayout panel = new LinearLayout(context);
			panel.setOrientation(panel.VERTICAL);
			drawable = new PaintDrawable(0x7F303030);
			drawable.setCornerRadii(cornerRadii);
			panel.setBackground(drawable);
			
			panel.addView(createSectionHeader(resources.getString(R.string.text_effects)));
			panel.addView(createVerticalGap());
			panel.addView(animationsRow);
			panel.addView(createDivider());
			panel.addView(soundRow);
			panel.addView(createDivider());
			panel.addView(volumeSlider);
			
			if (!screenMetrics.television)
			{
				panel.addView(createDivider());
				panel.addView(vibrateRow);
			}
			
			panel.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
			
			stack.addView(panel);
			layout.addView(stack);
			column.addView(layout);
		}
		scrollView.addView(column);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		scrollView.setId(60000);
		
		// Add layouts to screen
		
		{// Set main menu layout
			LinearLayout layout = new LinearLayout(context);
			layout.setGravity(Gravity.CENTER);
			layout.addView(scrollView, new ViewGroup.LayoutParams(screenMetrics.maxContentWidth, -2));
			flipper.addView(layout, new LinearLayout.LayoutParams(-1, -1));
		}
		addView(flipper, new ViewGroup.LayoutParams(-1, -1));
	}
	
	public static PaintDrawable createRoundedDrawable(boolean roundLeft, boolean roundRight, float radius)
	{
		PaintDrawable drawable;
		float[] radii;
		
		radii = new float[8];
		for (int a = 0; a < 4; a++)
			radii[a] = roundLeft? radius: 0;
		for (int a = 4; a < 8; a++)
			radii[a] = roundRight? radius: 0;
		drawable = new PaintDrawable(0x7FFFFFFF);
		drawable.setCornerRadii(radii);
		return drawable;
	}
	
	private View createRadioSection(String caption, SingleChoiceGroup group, String[] buttonNames, int initialIndex, int offset)
	{
		return createRadioSection(caption, group, buttonNames, new String[buttonNames.length],
			new Bitmap[buttonNames.length], initialIndex, offset);
	}
	
	private View createRadioSection(String caption, SingleChoiceGroup group, String[] buttonNames, Bitmap[] icons,
		int initialIndex, int offset)
	{
		return createRadioSection(caption, group, buttonNames, new String[buttonNames.length], icons, initialIndex, offset);
	}
	
	private View createRadioSection(String caption, SingleChoiceGroup group, String[] buttonNames, String[] infoValues,
		Bitmap[] icons, int initialIndex, int offset)
	{
		return createRadioSection(caption, group, buttonNames, infoValues, null, icons, initialIndex, offset);
	}
	
	private View createRadioSection(String caption, SingleChoiceGroup group, String[] buttonNames, String[] infoValues,
		boolean[] enabledFlags, Bitmap[] icons, int initialIndex, int offset)
	{
		final int innerPadding = screenMetrics.scaleValue(8);
		final Button backButton;
		
		// Create header with back button
		
		SoftKeyBar header = new SoftKeyBar(context, screenMetrics, caption);
		backButton = header.addPrimaryButton(context, "", 262, 250, this);
		header.addSpacer(context);
		header.setMaxWidth(screenMetrics.maxContentWidth);
		
		{// Set content view layout
			LockableScrollView scrollView;
			FrameLayout layout;
			LinearLayout column;
			
			scrollView = screenMetrics.createContentView(context);
			scrollView.setPadding(0, screenMetrics.panelMargin, 0, 0);
			
			column = new CenteredLinearLayout(context);
			column.setOrientation(column.VERTICAL);
			
			layout = new FrameLayout(context);
			layout.setPadding(0, screenMetrics.cellSpacing.height, screenMetrics.cellSpacing.width, screenMetrics.cellSpacing.height);
			
			FrameLayout stack = StatisticsView.createPanel(context, screenMetrics.panelCornerRadius, screenMetrics.panelMargin);
			
			LinearLayout panel;
			panel = new LinearLayout(context);
			panel.setOrientation(panel.VERTICAL);
			PaintDrawable drawable = new PaintDrawable(0x7F303030);
			drawable.setCornerRadii(cornerRadii);
			panel.setBackground(drawable);
			
			RadioItemView[] buttons = new RadioItemView[buttonNames.length];
			for (int a = 0; a < buttons.length; a++)
			{
				RadioItemView itemLayout;
				
				int iconWidth = (icons[a] != null)? icons[a].getWidth(): 0;
				
				if (a != 0)
					panel.addView(createSpacer(iconWidth));
				
				if (infoValues[a] == null)
					itemLayout = createRadioRow(buttonNames[a], a == 0, a == buttons.length - 1);
				else
					itemLayout = createRadioRow(buttonNames[a], infoValues[a], a == 0, a == buttons.length - 1);
				
				if (icons[a] != null)
				{
					ImageView image = new ImageView(context);
					image.setImageBitmap(icons[a]);
					image.setPadding(0, 0, innerPadding, 0);
					itemLayout.setRowPadding(0, 0, 0, 0);
					itemLayout.setIcon(image);
				}
				group.register(itemLayout.getRadioButton());
				itemLayout.setId(a);
				buttons[a] = itemLayout;
				
				RadioButton button = itemLayout.getRadioButton();
				button.setId(offset + a);
				button.setNextFocusLeftId(offset + a);
				button.setNextFocusRightId(offset + a);
				
				if (enabledFlags != null && !enabledFlags[a])
					itemLayout.setEnabled(false);
				
				panel.addView(itemLayout);
			}
			buttons[initialIndex].getRadioButton().setChecked(true);
			
			panel.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
			
			stack.addView(panel);
			layout.addView(stack);
			column.addView(layout);
			
			scrollView.addView(column);
			scrollView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
			header.setContent(scrollView);
			header.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
			
			// Shift focus
			
			buttons[0].getRadioButton().setNextFocusUpId(backButton.getId());
		}
		LinearLayout layout;
		
		layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(header);
		return layout;
	}
	
	private FrameLayout createSpacer(int inset)
	{
		FrameLayout layout;
		
		final int innerPadding = screenMetrics.scaleValue(8);
		
		View spacer = new View(context);
		spacer.setBackground(new PaintDrawable(0x40FFFFFF));
		
		layout = new FrameLayout(context);
		layout.setPadding(innerPadding + inset, 0, 0, 0);
		layout.addView(spacer);
		layout.setLayoutParams(new LinearLayout.LayoutParams(-1, 1, 1));
		return layout;
	}
	
	private LinearLayout createSectionHeader(String value)
	{
		LinearLayout layout;
		TextView label;
		
		final int innerPadding = screenMetrics.scaleValue(8);
		final int rowHeight = screenMetrics.buttonHeight;
		final float cornerRadius = screenMetrics.panelCornerRadius - screenMetrics.panelMargin;
		
		layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackground(createRoundedDrawable(true, false, cornerRadius));
		
		label = new TextView(context);
		label.setTextColor(0xAF000000);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenMetrics.labelTextSize);
		label.setText(value.subSequence(0, value.length()));
		label.setTypeface(Typeface.DEFAULT);
		label.setPadding(innerPadding, 0, innerPadding, 0);
		layout.addView(label);
		layout.setLayoutParams(new LinearLayout.LayoutParams(-1, rowHeight, 1));
		return layout;
	}
	
	private RadioItemView createRadioRow(String caption, String value, boolean roundTop, boolean roundBottom)
	{
		RadioItemView row;
		
		final int innerPadding = screenMetrics.scaleValue(8);
		final int rowHeight = screenMetrics.tallButtonHeight;
		final float cornerRadius = screenMetrics.panelCornerRadius - screenMetrics.panelMargin;

		row = new RadioItemView(context, screenMetrics, roundTop, roundBottom, cornerRadius);
		row.setRowPadding(innerPadding, 0, 0, 0);
		row.setContent(createLabel(caption), createSmallValueLabel(value));
		row.setLayoutParams(new LinearLayout.LayoutParams(-1, rowHeight, 1));
		return row;
	}
	
	private RadioItemView createRadioRow(String caption, boolean roundTop, boolean roundBottom)
	{
		RadioItemView row;
		
		final int innerPadding = screenMetrics.scaleValue(8);
		final int rowHeight = screenMetrics.buttonHeight;
		final float cornerRadius = screenMetrics.panelCornerRadius - screenMetrics.panelMargin;

		row = new RadioItemView(context, screenMetrics, roundTop, roundBottom, cornerRadius);
		row.setRowPadding(innerPadding, 0, 0, 0);
		row.setContent(createLabel(caption), null);
		row.setLayoutParams(new LinearLayout.LayoutParams(-1, rowHeight, 1));
		return row;
	}
	
	private SliderRow createSliderRow(float value, Bitmap icon1, Bitmap icon2, boolean roundTop,
		boolean roundBottom, int id)
	{
		SliderRow row;
		Button button;
		
		final int rowHeight = screenMetrics.buttonHeight;
		final float cornerRadius = screenMetrics.panelCornerRadius - screenMetrics.panelMargin;

		row = new SliderRow(context, screenMetrics, scrollView, icon1, icon2, roundTop, roundBottom, cornerRadius);
		row.setLayoutParams(new LinearLayout.LayoutParams(-1, rowHeight, 1));
		
		// Set Button attributes
		button = row.getButton();
		button.setOnClickListener(this);
		button.setId(id);
		button.setNextFocusLeftId(id);
		button.setNextFocusRightId(id);
		
		row.setValue(value);
		return row;
	}
	
	private SliderRow createSliderRow(float value, boolean roundTop, boolean roundBottom, int id)
	{
		return createSliderRow(value, CheckBoxRowView.createIcon(screenMetrics, 2, 4),
			CheckBoxRowView.createIcon(screenMetrics, 3, 4), roundTop, roundBottom, id);
	}
	
	private SliderRow createSliderRow(int value, boolean roundTop, boolean roundBottom, int id)
	{
		return createSliderRow((value - 1) / 9f, CheckBoxRowView.createIcon(screenMetrics, 0, 2),
			CheckBoxRowView.createIcon(screenMetrics, 1, 2), roundTop, roundBottom, id);
	}
	
	private IconRowView createChoiceRow(String name, String value, boolean roundTop, boolean roundBottom, int id)
	{
		IconRowView row;
		Button button;
		
		final int innerPadding = screenMetrics.scaleValue(8);
		final int rowHeight = screenMetrics.buttonHeight;
		final float cornerRadius = screenMetrics.panelCornerRadius - screenMetrics.panelMargin;

		// Set IconRowView attributes
		
		row = new IconRowView(context, screenMetrics, roundTop, roundBottom, cornerRadius);
		row.setContentPadding(innerPadding, 0, 0, 0);
		row.setName(createLabel(name));
		row.setLayoutParams(new LinearLayout.LayoutParams(-1, rowHeight, 1));
		row.setValue(createValueLabel(value));
		
		// Set Button attributes
		button = row.getButton();
		button.setOnClickListener(this);
		button.setId(id);
		button.setNextFocusLeftId(id);
		button.setNextFocusRightId(id);
		return row;
	}
	
	private CheckBoxRowView createToggleRow(String caption, boolean value, boolean roundTop, boolean roundBottom, int id)
	{
		CheckBoxRowView row;
	
		final int innerPadding = screenMetrics.scaleValue(8);
		final int rowHeight = screenMetrics.buttonHeight;
		final float cornerRadius = screenMetrics.panelCornerRadius - screenMetrics.panelMargin;

		row = new CheckBoxRowView(context, screenMetrics, roundTop, roundBottom, cornerRadius);
		row.getCheckBox().setChecked(value);
		row.setContentPadding(innerPadding, 0, 0, 0);
		row.setNameViews(createLabel(caption), null);
		row.setLayoutParams(new LinearLayout.LayoutParams(-1, rowHeight, 1));
		
		// Set CheckBox behavior
		CheckBox box = row.getCheckBox();
		box.setId(id);
		box.setNextFocusLeftId(id);
		box.setNextFocusRightId(id);
		return row;
	}
	
	private FrameLayout createDivider()
	{
		return createSpacer(0);
	}
	
	private TextView createLabel(String value)
	{
		TextView label;
		
		label = new TextView(context);
		label.setTextColor(0xFFffffff);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenMetrics.labelTextSize);
		label.setText(value.subSequence(0, value.length()));
		label.setTypeface(Typeface.DEFAULT);
		return label;
	}
	
	private SettingRow createCountRow(String name, String value, boolean roundTop, boolean roundBottom, int id)
	{
		SettingRow row;
		Button button;
		
		final int innerPadding = screenMetrics.scaleValue(8);
		final int rowHeight = screenMetrics.buttonHeight;
		final float cornerRadius = screenMetrics.panelCornerRadius - screenMetrics.panelMargin;
		
		row = new SettingRow(context, screenMetrics, roundTop, roundBottom, cornerRadius);
		row.setRowPadding(innerPadding, 0, 0, 0);
		row.setName(createLabel(name));
		row.setLayoutParams(new LinearLayout.LayoutParams(-1, rowHeight, 1));
		row.setValue(createValueLabel(value));
		
		// Set Button attributes
		button = row.getButton();
		button.setOnClickListener(this);
		button.setId(id);
		button.setNextFocusLeftId(id);
		button.setNextFocusRightId(id);
		return row;
	}
	
	private View createVerticalGap()
	{
		View view = new View(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(-1, screenMetrics.panelMargin, 1));
		return view;
	}
	
	private TextView createValueLabel(String value)
	{
		TextView label;
		
		final int innerPadding = screenMetrics.scaleValue(10);
	
		label = new TextView(context);
		label.setTextColor(0xAFFFFFFF);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenMetrics.labelTextSize);
		label.setText(value.subSequence(0, value.length()));
		label.setTypeface(Typeface.DEFAULT);
		label.setPadding(0, 0, innerPadding, 0);
		return label;
	}
	
	private Animation slideInFromRight()
	{
		TranslateAnimation a = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        a.setDuration(500);
        a.setInterpolator(new DecelerateInterpolator());
        return a;
    }
	
	private TextView createSmallValueLabel(String value)
	{
		TextView label;
		
		label = new TextView(context);
		label.setTextColor(0xAFFFFFFF);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenMetrics.textSize);
		label.setText(value.subSequence(0, value.length()));
		label.setTypeface(Typeface.DEFAULT);
		return label;
	}
	
	private Animation slideOutToLeft()
	{
		TranslateAnimation a = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        a.setDuration(500);
        a.setInterpolator(new DecelerateInterpolator());
        return a;
    }
	
	private Animation slideInFromLeft()
	{
		TranslateAnimation a = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        a.setDuration(500);
        a.setInterpolator(new DecelerateInterpolator());
        return a;
    }
	
	private Animation slideOutToRight()
	{
		TranslateAnimation a = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        a.setDuration(500);
        a.setInterpolator(new DecelerateInterpolator());
        return a;
    }
	
	public Dialog createMessageDialog(boolean gameReset)
	{
		Dialog dialog;
		View decor;
		String message;
		int theme;
		
		theme = ((screenMetrics.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)?
			R.style.Theme_Popup: R.style.Theme_Popup_Fullscreen;
		decor = screenMetrics.window.getDecorView();
		dialog = new DismissDialog(this, context, theme, decor.getSystemUiVisibility());
		
		if (gameReset)
			message = screenMetrics.activity.getResources().getString(R.string.msg_options_saved);
		else
			message = screenMetrics.activity.getResources().getString(R.string.msg_options_confirm);
		
		{// Set TextView attributes
			TextView label = new TextView(context);
			label.setTextColor(0xFFffffff);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenMetrics.labelTextSize);
			label.setText(message.subSequence(0, message.length()));
			label.setTypeface(Typeface.DEFAULT);
			label.setPadding(screenMetrics.cellSpacing.width, screenMetrics.cellSpacing.height,
				screenMetrics.cellSpacing.width, screenMetrics.cellSpacing.height);
			label.setGravity(Gravity.CENTER);
			label.setBackground(new PaintDrawable(0x00000000));
			
			BorderedFrame popupView = new BorderedFrame(context, screenMetrics);
			popupView.addView(label);
			popupView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
			
			LinearLayout layout = new MessageDialogLayout(this, context, dialog);
			layout.setGravity(Gravity.CENTER);
			layout.addView(popupView);
			dialog.setContentView(layout);
		}
		return dialog;
	}
	
	public void showGameSelection()
	{		
		selectionGroup = new SingleChoiceGroup();
		View layout = createRadioSection(getResources().getString(R.string.text_game), selectionGroup,
			gameModeNames, gameModeIcons, gameModeIndex, 10);
		selectionGroup.setListener(this);
		scrollView.setVerticalScrollBarEnabled(false);
		flipper.addView(layout);
		flipper.setDisplayedChild(1);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton view, boolean checked)
	{
		int id;
		int value;
		
		if (checked)
		{
			PlayerSettings options = host.getOptions();
			
			id = view.getId();
			value = id % 10;
			switch (id / 10)
			{
			case 1:
				if (value != options.opponentType)
				{
					final boolean gameStopped;
					
					if (host.board.getPhase() != 0 && host.board.getPlayer(1).type == 2)
					{
						createMessageDialog(false).show();
						break;
					}
					gameStopped = (host.board.getPhase() != 0);
					
					host.saveSavedState();
					options.opponentType = value;
					host.board.reset();
					host.renderer.stopAnimations();
					options.applyToBoard(host);
					host.loadGame(0);
					
					if ((host.board.getPhase() == 4) || (host.board.getPhase() == 1))
						host.renderer.startDiceRoll();
					host.renderer.requestLayout();
					
					host.renderer.updateButtonStates();
					host.renderer.requestRender();
					
					if (gameStopped)
						createMessageDialog(gameStopped).show();
				}
				break;
			case 2:
				if (value != options.difficulty)
				{
					if (host.board.getPhase() != 0) // ask for confirmation while a game is running
						createMessageDialog(false).show();
				}
				break;
			case 3:// Set color
				if (value != options.colorIndex)
				{
					options.colorIndex = value;
					options.applyToBoard(host);
					host.renderer.updateButtonStates();
					host.renderer.requestRender();
				}
			}
		}
	}
	
	@Override
	public void onClick(View view)
	{
		int id;
		int value;
		String name;
		
		if (view == gameRow.getButton())
		{
			View layout = createRadioSection(getResources().getString(R.string.text_game), selectionGroup = new SingleChoiceGroup(),
				gameModeNames, gameModeIcons, gameModeIndex, 10);
			selectionGroup.setListener(this);
			flipper.addView(layout);
			flipper.setInAnimation(slideInFromRight());
			flipper.setOutAnimation(slideOutToLeft());
			flipper.getOutAnimation().setAnimationListener(new ListShownListener(this, layout));
			flipper.showNext();
		}
		else if (view == difficultyRow.getButton())
		{
			Resources resources = getResources();
			String[] aiNames = new String[] {resources.getString(R.string.text_opponent_weaker),
				resources.getString(R.string.text_opponent_equal), resources.getString(R.string.text_opponent_stronger)};
			Bitmap[] icons = new Bitmap[aiNames.length];
			boolean[] availability = new boolean[aiNames.length];
			
			for (int a = 0; a < availability.length; a++)
				availability[a] = true;
			NamedValue profile = host.getOptions().profile;
			if (profile.count < 300)
			{
				aiNames[2] = resources.getString(R.string.text_required_exp).replace("\u0001", String.valueOf(300));
				availability[2] = false;
			}
			if (profile.count < 100)
			{
				aiNames[1] = resources.getString(R.string.text_required_exp).replace("\u0001", String.valueOf(100));
				availability[1] = false;
			}
			View layout = createRadioSection(resources.getString(R.string.text_difficulty), selectionGroup = new SingleChoiceGroup(),
				difficultyNames, aiNames, availability, icons, difficultyIndex, 20);
			selectionGroup.setListener(this);
			flipper.addView(layout);
			flipper.setInAnimation(slideInFromRight());
			flipper.setOutAnimation(slideOutToLeft());
			flipper.getOutAnimation().setAnimationListener(new ListShownListener(this, layout));
			flipper.showNext();
		}
		else if (view == colorRow.getButton())
		{
			View layout = createRadioSection(getResources().getString(R.string.text_color), selectionGroup = new SingleChoiceGroup(),
				colorNames, colorIndex, 30);
			selectionGroup.setListener(this);
			flipper.addView(layout);
			flipper.setInAnimation(slideInFromRight());
			flipper.setOutAnimation(slideOutToLeft());
			flipper.getOutAnimation().setAnimationListener(new ListShownListener(this, layout));
			flipper.showNext();
		}
		else if (view == endTurnRow.getButton())
		{
			View layout = createRadioSection(getResources().getString(R.string.text_endturn),
				selectionGroup = new SingleChoiceGroup(), endTurnNames, endTurnIndex, 50);
			selectionGroup.setListener(this);
			flipper.addView(layout);
			flipper.setInAnimation(slideInFromRight());
			flipper.setOutAnimation(slideOutToLeft());
			flipper.getOutAnimation().setAnimationListener(new ListShownListener(this, layout));
			flipper.showNext();
		}
		else if (view.getId() == 282)
		{
			flipper.setInAnimation(slideInFromLeft());
			flipper.setOutAnimation(slideOutToRight());
			flipper.getOutAnimation().setAnimationListener(new ScrollRestoreListener(this));
			flipper.showPrevious();
			flipper.removeViewAt(flipper.getChildCount() - 1);
		}
		else if (view.getId() == 262)
		{
			if (closing)
			{
				flipper.setInAnimation(null);
				flipper.setOutAnimation(null);
				flipper.setDisplayedChild(0);
				flipper.removeViewAt(flipper.getChildCount() - 1);
			}
			else
			{
				flipper.setInAnimation(slideInFromLeft());
				flipper.setOutAnimation(slideOutToRight());
				flipper.getOutAnimation().setAnimationListener(new ScrollRestoreAnimListener(this));
				flipper.showPrevious();
				flipper.removeViewAt(flipper.getChildCount() - 1);
			}
			id = selectionGroup.getCheckedButton().getId();
			value = id % 10;
			switch (id / 10)
			{
			case 1:// Set opponent
				if (gameModeIndex != value)
				{
					name = gameModeNames[value];
					((TextView) gameRow.getValue()).setText(name.subSequence(0, name.length()));
					gameModeIndex = value;
				}
				gameRow.requestFocus();
				break;
			case 2:// Set difficulty
				if (difficultyIndex != value)
				{
					name = difficultyNames[value];
					((TextView) difficultyRow.getValue()).setText(name.subSequence(0, name.length()));
					difficultyIndex = value;
				}
				difficultyRow.requestFocus();
				break;
			case 3:// Set color
				if (colorIndex != value)
				{
					name = colorNames[value];
					((TextView) colorRow.getValue()).setText(name.subSequence(0, name.length()));
					colorIndex = value;
				}
				colorRow.requestFocus();
				break;
			case 5:// Set end turn
				if (endTurnIndex != value)
				{
					name = endTurnNames[value];
					((TextView) endTurnRow.getValue()).setText(name.subSequence(0, name.length()));
					endTurnIndex = value;
				}
				endTurnRow.requestFocus();
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		PlayerSettings options;
		
		super.onDetachedFromWindow();
		
		closing = true;
		if (flipper.getChildCount() > 1)// Close an open selection list first
			onClick(findViewById(262));
		closing = false;
		
		scrollView.setVerticalScrollBarEnabled(true);
		
		// Update settings
		options = host.getOptions();
		options.showAnimations = animationsRow.getCheckBox().isChecked();
		options.playSounds = soundRow.getCheckBox().isChecked();
		options.volume = volumeSlider.getValue();
		options.vibrate = vibrateRow.getCheckBox().isChecked();
		
		options.opponentType = gameModeIndex;
		options.difficulty = difficultyIndex;
		options.colorIndex = colorIndex;
		options.matchLength = Math.round(matchPointsSlider.getValue() * 9) + 1;
		options.minMatchPoints = Math.round(minMatchPointsSlider.getValue() * 9) + 1;
		options.maxMatchPoints = Math.round(maxMatchPointsSlider.getValue() * 9) + 1;
		options.endTurnMode = endTurnIndex;
		options.variant = turnMode;
		
		host.onItemChanged(201, this);
	}
}
