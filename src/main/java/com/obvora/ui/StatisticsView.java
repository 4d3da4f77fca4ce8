/*
 * Builds a scrolling statistics screen of three rounded panels (rating, totals, streaks) in the
 * constructor, giving each value TextView a fixed id from 350 to 357 and the histogram id 358.
 * refresh finds those views by id and fills them from the host's Statistics counts and option
 * profile, and fills the chart from a Statistics snapshot whose current is set to the rating.
 * getResetDialog builds a confirmation popup whose cancel (301) and reset (310) buttons feed
 * ResetClickListener, which resets the statistics and calls refresh again. The builder helpers
 * share the scaled padding, spacing and metrics from app.
 */
package com.obvora.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvora.backgammon.R;
import com.obvora.display.PlatformAdapter;
import com.obvora.display.Size;
import com.obvora.widget.AnimatingViewFlipper;
import com.obvora.widget.BorderedFrame;
import com.obvora.widget.ButtonStateDrawable;
import com.obvora.widget.ChartData;
import com.obvora.widget.HistogramView;
import com.obvora.widget.PaddedFrameLayout;

public class StatisticsView
    extends PaddedFrameLayout
    implements
        View.OnClickListener
{
    /**
     * Source of statistics and options for refresh; ResetClickListener also reaches the statistics
     * through this field.
     */
    final GameView host;
    /**
     * Supplies scaled sizes, text size, icons and the main window; StatisticsDialogLayout reads
     * app.window through it to track the fullscreen flag.
     */
    final PlatformAdapter app;
    private final AnimatingViewFlipper container;
    private final Context context;

    /**
     * Both are scaled from 4 once here: padding surrounds each button cell, and spacing pads the
     * button content and its label.
     */
    private final int padding;
    private final int spacing;

    public StatisticsView(final Context context, final GameView host)
    {
        super(context);
        this.context = context;
        this.host = host;
        app = host.app;

        padding = app.scaleValue(4);
        spacing = app.scaleValue(4);

        // Corner radius for the area backgrounds equals the inner radius of the createPanel ring,
        // because the panels use the same panelCornerRadius and panelMargin. With panelCornerRadius 12 and
        // panelMargin 2, the outer radius is 12 and the inner is 10.
        final float cornerRadius = app.panelCornerRadius - app.panelMargin;
        // Eight entries are x/y radius pairs for the four corners, all equal, so the area
        // backgrounds are rounded evenly to sit inside the panel ring.
        final float[] radii = new float[] {cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        final Resources resources = getResources();

        container = new AnimatingViewFlipper(context);
        final ScrollView sl = app.createContentView(context);
        sl.setFocusable(true);
        sl.setFocusableInTouchMode(true);
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Each pane pads its panel by app.cellSpacing on every side, and this padding forms the
        // gaps between the three stacked panels.
        final FrameLayout pane1 = new FrameLayout(context);
        pane1.setPadding(
            app.cellSpacing.width, app.cellSpacing.height, app.cellSpacing.width, app.cellSpacing.height);

        final FrameLayout panel1 = createPanel(context, app.panelCornerRadius, app.panelMargin);
        final LinearLayout area1 = new LinearLayout(context);
        area1.setOrientation(LinearLayout.VERTICAL);
        // A half-transparent dark fill inside the translucent ring; each of the three areas builds
        // its own drawable with the same color and radii.
        final PaintDrawable actBack = new PaintDrawable(0x7F303030);
        actBack.setCornerRadii(radii);
        area1.setBackground(actBack);

        // Values start empty and are filled when refresh runs at the end of the constructor; ids
        // 350 and 351 must match the ids refresh looks up for rating and experience.
        final ViewGroup cellScore =
            createStatRow(resources.getString(R.string.text_score), "", 350);
        final ViewGroup cellExperience =
            createStatRow(resources.getString(R.string.text_experience), "", 351);

        area1.addView(createHeader(resources.getString(R.string.text_rating)));
        area1.addView(cellScore);
        area1.addView(createSpacer());
        area1.addView(cellExperience);
        area1.addView(createSpacer());

        // The chart takes app.panelInset as its height and gets id 358, which refresh uses to pass
        // it the snapshot data.
        final HistogramView statChart = new HistogramView(context);
        statChart.setId(358);
        statChart.setLayoutParams(
            new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, app.panelInset, 1));
        area1.addView(statChart);

        area1.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        panel1.addView(area1);
        pane1.addView(panel1);
        layout.addView(pane1);

        final FrameLayout pane2 = new FrameLayout(context);
        pane2.setPadding(
            app.cellSpacing.width, app.cellSpacing.height, app.cellSpacing.width, app.cellSpacing.height);

        final FrameLayout panel2 = createPanel(context, app.panelCornerRadius, app.panelMargin);
        final LinearLayout area2 = new LinearLayout(context);
        area2.setOrientation(LinearLayout.VERTICAL);
        final PaintDrawable btnBack = new PaintDrawable(0x7F303030);
        btnBack.setCornerRadii(radii);
        area2.setBackground(btnBack);

        // Ids 352 to 354 receive the win count, loss count and win rate in refresh.
        final ViewGroup cellWins = createStatRow(resources.getString(R.string.text_wins), "", 352);
        final ViewGroup cellLosses = createStatRow(resources.getString(R.string.text_losses), "", 353);
        final ViewGroup cellRate = createStatRow(resources.getString(R.string.text_rate), "", 354);

        area2.addView(createHeader(resources.getString(R.string.text_totals)));
        area2.addView(cellWins);
        area2.addView(createSpacer());
        area2.addView(cellLosses);
        area2.addView(createSpacer());
        area2.addView(cellRate);

        area2.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        panel2.addView(area2);
        pane2.addView(panel2);
        layout.addView(pane2);

        final FrameLayout pane3 = new FrameLayout(context);
        pane3.setPadding(
            app.cellSpacing.width, app.cellSpacing.height, app.cellSpacing.width, app.cellSpacing.height);

        final FrameLayout panel3 = createPanel(context, app.panelCornerRadius, app.panelMargin);
        final LinearLayout area3 = new LinearLayout(context);
        area3.setOrientation(LinearLayout.VERTICAL);
        final PaintDrawable outBack = new PaintDrawable(0x7F303030);
        outBack.setCornerRadii(radii);
        area3.setBackground(outBack);

        // The streak panel reuses the wins and losses labels; refresh fills 355 with the longest
        // win streak, 356 with the longest loss streak and 357 with the current streak.
        final ViewGroup cellWinStreak =
            createStatRow(resources.getString(R.string.text_wins), "", 355);
        final ViewGroup cellLossStreak =
            createStatRow(resources.getString(R.string.text_losses), "", 356);
        final ViewGroup cellStreak =
            createStatRow(resources.getString(R.string.text_current), "", 357);

        area3.addView(createHeader(resources.getString(R.string.text_streaks)));
        area3.addView(cellWinStreak);
        area3.addView(createSpacer());
        area3.addView(cellLossStreak);
        area3.addView(createSpacer());
        area3.addView(cellStreak);

        area3.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        panel3.addView(area3);
        pane3.addView(panel3);
        layout.addView(pane3);

        sl.addView(layout);
        sl.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        sl.setId(61000);

        final LinearLayout centered = new LinearLayout(context);
        centered.setGravity(Gravity.CENTER);
        // The scroll view gets the fixed width app.scrollWidth and sits centred in the
        // full-width row.
        centered.addView(sl, new ViewGroup.LayoutParams(app.scrollWidth, LayoutParams.WRAP_CONTENT));

        // The flipper holds only this centred row, which fills the whole view.
        container.addView(centered, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(container, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // This must run after every id'd view has been added, because refresh uses findViewById on
        // them and would fail on a null result otherwise.
        refresh();
    }

    /**
     * Builds a half-transparent white background (Integer.MAX_VALUE is 0x7FFFFFFF in ARGB) with
     * rounding only where asked. The first four radii are the x/y pairs of the two top corners and
     * the last four those of the two bottom corners, so createHeader's call with (true, false)
     * rounds only the top.
     */
    public static PaintDrawable roundedBackground(
        final boolean topCorners, final boolean bottomCorners, final float radius)
    {
        final float[] radii = new float[8];
        for (int i = 0; i < 4; i ++) radii[i] = topCorners ? radius : 0f;
        for (int i = 4; i < 8; i ++) radii[i] = bottomCorners ? radius : 0f;
        final PaintDrawable drawable = new PaintDrawable(Integer.MAX_VALUE);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    /**
     * Intentionally does nothing; the popup's buttons use ResetClickListener instead.
     */
    @Override
    public void onClick(final View arg0)
    {
    }

    /**
     * Builds a padded cell in which a full-size Button is the background and click target,
     * overlaid by a horizontal row holding an icon cut from the icon sheet and an optional label.
     * The content is added after the button so it draws on top, and because the content row is not
     * clickable, touches fall through to the button.
     */
    private ViewGroup createButtonCell(
        final Context context,
        final String text,
        final Bitmap buttonImage,
        final Size iconSize,
        final int cellId,
        final int buttonBase,
        final View.OnClickListener clickListener,
        final int textGravity)
    {
        final ButtonStateDrawable buttonStates =
            new ButtonStateDrawable(app, 0, 0x5FFFFFFF, Integer.MAX_VALUE);

        final PaddedFrameLayout cell = new PaddedFrameLayout(context);
        cell.setPadding(padding, padding, padding, padding);

        final Button button = new Button(context);
        button.setFocusable(true);
        // Not focusable in touch mode, so the first tap clicks the button instead of only focusing
        // it.
        button.setFocusableInTouchMode(false);
        button.setBackground(buttonStates);
        button.setId(cellId);
        button.setOnClickListener(clickListener);
        button.setSingleLine(false);

        final LinearLayout content = new LinearLayout(context);
        content.setPadding(spacing, spacing, spacing, spacing);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(textGravity);

        // icons are laid out in a sheet six columns wide
        final int index = cellId - buttonBase;
        // For example, cellId 310 with base 300 gives index 10, so col 4 and row 1, and the icon
        // is cropped at x = 4 × iconSize.width and y = iconSize.height. Id 301 gives col 1, row 0.
        final int col = index % 6;
        final int row = index / 6;

        final ImageView iconView = new ImageView(context);
        iconView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The crop rectangle must lie inside buttonImage, otherwise Bitmap.createBitmap throws.
        iconView.setImageBitmap(Bitmap.createBitmap(
            buttonImage, col * iconSize.width, row * iconSize.height, iconSize.width, iconSize.height));
        content.addView(iconView);

        // A null text gives an icon-only cell.
        if (text != null)
        {
            final TextView labelView = new TextView(context);
            labelView.setTextColor(0xFFFFFFFF);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.labelTextSize);
            labelView.setText(text.subSequence(0, text.length()));
            labelView.setSingleLine();
            labelView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            labelView.setPadding(spacing, 0, spacing, 0);
            content.addView(labelView);
        }

        button.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cell.addView(button);
        content.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		cell.addView(content);
		
		return cell;
	}

    /**
     * Builds a row with the label on the left and the value on the right, and gives the value view
     * valueId so refresh can find it. The row is app.buttonHeight tall and shares leftover height
     * by weight 1.
     */
    private ViewGroup createStatRow(final String labelText, final String valueText, final int valueId)
    {
        final int sideMargin = app.scaleValue(8);
        final int height = app.buttonHeight;

        final FrameLayout wrapper = new FrameLayout(context);
        wrapper.setPadding(sideMargin, 0, sideMargin, 0);
        wrapper.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 1));

        final LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);

        final TextView labelView = createLabel(labelText);
        labelView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
        row.addView(labelView);

        final View spacer = new View(context);
        // A zero-size spacer with weight 1 takes all the width left between the label and the
        // value, pushing the value to the right edge.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1));
        row.addView(spacer);

        final TextView valueLabel = createValueLabel(valueText);
        valueLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
        valueLabel.setId(valueId);
        row.addView(valueLabel);

        row.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        wrapper.addView(row);
        return wrapper;
    }

    /**
     * Builds a row one pixel tall whose rule starts leftInset plus a scaled 8 from the left. The
     * rule has no layout params of its own, so the FrameLayout's defaults make it fill the padded
     * space.
     */
    private FrameLayout createDivider(final int leftInset)
    {
        final int margin = app.scaleValue(8);
        final View rule = new View(context);
        rule.setBackground(new PaintDrawable(0x40FFFFFF));
        final FrameLayout container = new FrameLayout(context);
        container.setPadding(leftInset + margin, 0, 0, 0);
        container.addView(rule);
        container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1, 1));
        return container;
    }

    /**
     * Builds a ring drawable whose outer corners use cornerRadius, whose hole is inset by
     * panelMargin on each side, and whose inner corners use cornerRadius minus panelMargin. The
     * panel is padded by that same margin, so the child lies exactly inside the ring and its
     * corners should use the inner radius, as the constructor's radii do.
     */
    public static FrameLayout createPanel(final Context context, final float cornerRadius, final int panelMargin)
    {
        final float[] outer = new float[8];
        final float[] inner = new float[8];
        for (int i = 0; i < outer.length; i ++)
        {
            outer[i] = cornerRadius;
            inner[i] = cornerRadius - panelMargin;
        }
        final RoundRectShape panelShape =
            new RoundRectShape(outer, new RectF(panelMargin, panelMargin, panelMargin, panelMargin), inner);
            
        final ShapeDrawable panelDrawable = new ShapeDrawable(panelShape);
        panelDrawable.getPaint().setColor(0x40FFFFFF);
        
        final FrameLayout panel = new FrameLayout(context);
        panel.setBackground(panelDrawable);
        panel.setPadding(panelMargin, panelMargin, panelMargin, panelMargin);
        return panel;
    }

    private LinearLayout createHeader(final String titleText)
    {
        final int sideMargin = app.scaleValue(8);
        final int height = app.buttonHeight;
        final float cornerRadius = app.panelCornerRadius - app.panelMargin;
        final LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // Rounding only the top corners with the inner radius lets the header fit the rounded top
        // of its area, while its bottom stays square against the rows below.
        bar.setBackground(roundedBackground(true, false, cornerRadius));

        final TextView titleView = new TextView(context);
        // Dark, partly transparent text, because the header bar's background is light.
        titleView.setTextColor(0xAF000000);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.labelTextSize);
        titleView.setText(titleText.subSequence(0, titleText.length()));
        titleView.setTypeface(android.graphics.Typeface.DEFAULT);
        titleView.setPadding(sideMargin, 0, sideMargin, 0);
        bar.addView(titleView);

        bar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 1));
        return bar;
    }

    /**
     * A divider with no extra inset, placed between the stat rows.
     */
    private FrameLayout createSpacer()
    {
        return createDivider(0);
    }

    private TextView createLabel(final String value)
    {
        final TextView labelView = new TextView(context);
        labelView.setTextColor(0xFFFFFFFF);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.labelTextSize);
        labelView.setText(value.subSequence(0, value.length()));
        labelView.setTypeface(android.graphics.Typeface.DEFAULT);
        return labelView;
    }

    private TextView createValueLabel(final String value)
    {
        final TextView valueView = new TextView(context);
        // Values use a partly transparent white so they read as quieter than the opaque labels.
        valueView.setTextColor(0xAFFFFFFF);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.labelTextSize);
        valueView.setText(value.subSequence(0, value.length()));
        valueView.setTypeface(android.graphics.Typeface.DEFAULT);
        return valueView;
    }

    /**
     * Reads the counters (0 wins, 1 losses, 2 longest win streak, 3 longest loss streak, 4 signed
     * current streak) and writes formatted text into the views by id. It then gives the chart a
     * fresh snapshot, with the rounded rating as its current value.
     */
    public void refresh()
    {
        final int[] statisticsData = host.getStatistics().getCounts();

        final int rating = Math.round(host.getOptions().profile.value);
        final String ratingText = String.valueOf(rating);
        final String experienceText = String.valueOf(host.getOptions().profile.count);
        
        final String winsText = String.valueOf(statisticsData[0]);
        final String lossesText = String.valueOf(statisticsData[1]);

        String rateText;
		final long games = statisticsData[0] + statisticsData[1];
		// Having no games yet shows 0% and avoids dividing by zero.
		if (games == 0L)
		{
			rateText = "0%";
		}
		else
		{
			// The rate is rounded half up using integer division: 2 wins and 1 loss give 200 / 3 =
			// 66 with remainder 2, and 2 × 2 ≥ 3, so the text is 67%.
			final long integer = statisticsData[0] * 100 / games;
			final long remainder = statisticsData[0] * 100 % games;
			final boolean rounding = 2 * remainder >= games;
			rateText = new StringBuilder(String.valueOf(rounding ? integer + 1 : integer)).append("%").toString();
		}
		
        final String winStreakText = String.valueOf(statisticsData[2]);
        final String lossStreakText = String.valueOf(statisticsData[3]);

        String streakText;
		// A positive streak shows its count with the wins suffix, and a negative one shows its
		// absolute value with the losses suffix, so -3 becomes "3 " plus text_losses_L.
		if (statisticsData[4] == 0)
		{
			streakText = "0";
		}
		else
		{
			streakText = new StringBuilder(
				String.valueOf(Math.abs(statisticsData[4]))).append(" ")
				.append(statisticsData[4] > 0
					? getResources().getString(R.string.text_wins_W)
					: getResources().getString(R.string.text_losses_L))
					.toString();
		}

        // Each lookup relies on the constructor having given that id to a TextView; a missing or
        // different view would fail here.
        final TextView ratingLabel = (TextView)findViewById(350);
        ratingLabel.setText(ratingText.subSequence(0, ratingText.length()));

        ((TextView)findViewById(351))
            .setText(experienceText.subSequence(0, experienceText.length()));
        ((TextView)findViewById(352)).setText(winsText.subSequence(0, winsText.length()));
        ((TextView)findViewById(353)).setText(lossesText.subSequence(0, lossesText.length()));
        ((TextView)findViewById(354)).setText(rateText.subSequence(0, rateText.length()));
        ((TextView)findViewById(355)).setText(winStreakText.subSequence(0, winStreakText.length()));
        ((TextView)findViewById(356)).setText(lossStreakText.subSequence(0, lossStreakText.length()));
        ((TextView)findViewById(357)).setText(streakText.subSequence(0, streakText.length()));

        final HistogramView chart =
            (HistogramView)findViewById(358);
        // snapshot builds a new ChartData object, so setting current below changes only that
        // object and not the Statistics's own StatisticsData.
        final ChartData chartData = host.getStatistics().snapshot();
        chartData.current = rating;
        chart.setData(chartData);
    }

    /**
     * Builds a new confirmation popup on each call; the caller must show it. The popup is sized
     * and styled from the main window's current flags and system UI visibility.
     */
    public Dialog getResetDialog()
    {
        // Picks the popup theme from the main window's fullscreen flag at this moment;
        // StatisticsDialogLayout follows later changes.
        final int theme = (app.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0
            ? R.style.Theme_Popup
            : R.style.Theme_Popup_Fullscreen;
        final Dialog popup =
            new StatisticsDialog(this, context, theme, app.window.getDecorView().getSystemUiVisibility());

        final LinearLayout wrap = new LinearLayout(context);
        wrap.setOrientation(LinearLayout.VERTICAL);

        String formatted = app.activity.getResources().getString(R.string.msg_stats_reset_confirm);
        final TextView messageView = new TextView(context);
        messageView.setTextColor(0xFFFFFFFF);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.labelTextSize);
        messageView.setText(formatted.subSequence(0, formatted.length()));
        messageView.setTypeface(android.graphics.Typeface.DEFAULT);

        messageView.setPadding(app.cellSpacing.width,
			app.cellSpacing.height, app.cellSpacing.width, app.cellSpacing.height);
        messageView.setGravity(Gravity.CENTER);
        // A color of 0 is fully transparent, so the message shows the popup's own background.
        messageView.setBackground(new PaintDrawable(0));
        wrap.addView(messageView);

        final LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        final Bitmap iconsBitmap = app.icons;
        final Size iconSize = app.iconSize;
        // One listener serves both buttons and tells them apart by view id.
        final View.OnClickListener listener = new ResetClickListener(this, popup);

        // Id 301 must match the cancel check in ResetClickListener; with base 300 it also selects
        // the icon at column 1, row 0 of the sheet.
        final ViewGroup cancelCell =
            createButtonCell(context, getResources().getString(R.string.cmd_reset_cancel), iconsBitmap, iconSize,
                301, 300, listener, Gravity.CENTER);
        // Both cells have weight 0.5, so the two buttons split the row width equally.
        final LinearLayout.LayoutParams cellLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f);
        
        actions.addView(cancelCell, cellLayout);

        // Id 310 must match the reset check in ResetClickListener, and with base 300 it picks the
        // icon at column 4, row 1.
        final ViewGroup clearCell =
            createButtonCell(context, getResources().getString(R.string.cmd_reset), iconsBitmap, iconSize,
                310, 300,
                listener, Gravity.CENTER);
        final LinearLayout.LayoutParams clearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f);
        actions.addView(clearCell, clearParams);

        wrap.addView(actions, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Wrapping the content in StatisticsScrollView keeps taps inside the box from closing the
        // popup through StatisticsDialog's touch handling.
        final BorderedFrame scrollWrapper = new StatisticsScrollView(this, context, app);
        scrollWrapper.addView(wrap);
        scrollWrapper.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // This root centres the box on screen, and its size-change hook keeps the popup's
        // fullscreen flag in step with the main window.
        final LinearLayout fullSpace = new StatisticsDialogLayout(this, context, popup);
        fullSpace.setGravity(Gravity.CENTER);
        fullSpace.addView(scrollWrapper);
        popup.setContentView(fullSpace);
        return popup;
    }
}
