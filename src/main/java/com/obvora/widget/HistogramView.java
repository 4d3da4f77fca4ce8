/*
 * Draws a bar chart of weights normalised to sum to one, dimming the bars left of the current
 * value and splitting the bar that contains it. The value is labelled above the bars, the marks
 * below them, and the shares of weight below and above the value in the top corners. setData must
 * run before the first draw, because onDraw reads its arrays.
 */
package com.obvora.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class HistogramView extends View {
    private int start;
    private int step;
    private int marks[];
    private int value;
    private float weights[];
    private float fraction;
    private final Paint paint = new Paint();
    private final Rect textBounds = new Rect();
    private float maxWeight;

    /**
     * Multiplies the red, green and blue channels by scale and leaves alpha unchanged.
     */
    public static int scaleColor(int color, float scale) {
        return Color.argb(Color.alpha(color),
            Math.round(Color.red(color) * scale),
            Math.round(Color.green(color) * scale),
            Math.round(Color.blue(color) * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.getTextBounds("0000", 0, 4, textBounds);
        int pastColor = scaleColor(SliderView.withAlpha(Color.WHITE, 0.75f), 0.75f);
        int valueColor = SliderView.withAlpha(Color.WHITE, 0.80f);
        // The width left after one "0000" label is split into weights.length columns plus one
        // trailing gap, so spacing comes out as a tenth of a column: width 1200, label 100 and 11
        // weights give columns of about 99.1, spacing 9.9 and bars 89.2 wide.
        float spacing = 0.10f * (getWidth() - textBounds.width()) / (weights.length + 0.10f);
        float width = (getWidth() - textBounds.width() - spacing) / weights.length;
        float rectWidth = width - spacing;

        paint.setColor(valueColor);
        paint.setTextAlign(Paint.Align.CENTER);
        // The value maps to columns counted from start, is clamped to the bar area, then shifts by
        // half a label and half a gap; with start 950 and step 100, value 1500 lands on the centre
        // of bar 5.
        float x = (value - start) * width / step;
        if (x < 0) {
            x = 0;
        }
        if (x > weights.length * width) {
            x = weights.length * width;
        }
        x += 0.5f * (textBounds.width() + spacing);
        canvas.drawText(String.valueOf(value), x, 0.075f * getHeight() + 0.5f * textBounds.height(), paint);
        paint.setStrokeWidth(0.5f * spacing);
        canvas.drawLine(x, 0.15f * getHeight() - 0.5f * spacing, x, 0.15f * getHeight() - 2 * spacing, paint);
        canvas.drawLine(x, 0.85f * getHeight() + 0.5f * spacing, x, 0.85f * getHeight() + 2 * spacing, paint);

        float next = 0.5f * textBounds.width() + spacing;
        for (int weight = 0; weight < weights.length; ++weight) {
            if (next + rectWidth > x) {  // The current rectangle ends to the right of the current value
                if (next < x) {          // The value is in the middle of the current rectangle
                    paint.setColor(pastColor);
                    // Bars rise from 85% of the height and the tallest reaches 15%; a bar with
                    // half the largest weight tops out at 50%.
                    canvas.drawRect(next, (0.85f - 0.70f * weights[weight] / maxWeight) * getHeight(),
                        x, 0.85f * getHeight(), paint);
                    paint.setColor(Color.WHITE);
                    canvas.drawRect(x, (0.85f - 0.70f * weights[weight] / maxWeight) * getHeight(),
                        next + rectWidth, 0.85f * getHeight(), paint);
                } else {  // The current rectangle is to the right of the current value
                    paint.setColor(Color.WHITE);
                    canvas.drawRect(next, (0.85f - 0.70f * weights[weight] / maxWeight) * getHeight(),
                        next + rectWidth, 0.85f * getHeight(), paint);
                }
            } else {  // The current rectangle is to the left of the current value
                paint.setColor(pastColor);
                canvas.drawRect(next, (0.85f - 0.70f * weights[weight] / maxWeight) * getHeight(),
                    next + rectWidth, 0.85f * getHeight(), paint);
            }
            next += width;
        }

        paint.setColor(valueColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(0.5f * spacing);
        for (int mark = 0; mark < marks.length; ++mark) {
            // Marks use the same mapping as the value but are not clamped, and they are labelled
            // at 92.5% of the height.
            x = (marks[mark] - start) * width / step + 0.5f * (textBounds.width() + spacing);
            canvas.drawText(String.valueOf(marks[mark]), x, 0.925f * getHeight() + 0.5f * textBounds.height(), paint);
            canvas.drawLine(x, 0.85f * getHeight() + 0.5f * spacing, x, 0.85f * getHeight() + 2 * spacing, paint);
        }

        // Clamped so neither side reads 0% or 100%: a fraction of 0.004 rounds to 0 and shows 1%
        // against 99%.
        int percent = Math.round(100 * fraction);
        if (percent < 1) {
            percent = 1;
        }
        if (percent > 99) {
            percent = 99;
        }
        paint.setColor(pastColor);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(percent + "%", 0.5f * textBounds.width() + spacing, 0.15f * getHeight() + spacing + textBounds.height(), paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText((100 - percent) + "%", getWidth() - (0.5f * textBounds.width() + spacing), 0.15f * getHeight() + spacing + textBounds.height(), paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            // Text size scales so that "0000" is 5.5% of the view height: if it measured 29 pixels
            // high at size 40, an 800-pixel view would get a size of about 60.7.
            paint.setTextSize(40);
            Rect bounds = new Rect();
            paint.getTextBounds("0000", 0, 4, bounds);
            paint.setTextSize(0.055f * h * 40 / bounds.height());
        }
    }

    public HistogramView(Context context) {
        super(context);
        paint.setAntiAlias(true);
    }

    public void setData(ChartData data) {
        start = data.start;
        step = data.step;
        marks = new int[data.marks.length];
        System.arraycopy(data.marks, 0, marks, 0, data.marks.length);
        value = data.current;
        maxWeight = 0;
        // Only positive weights count toward the sum, and non-positive ones stay zero after
        // normalising.
        float sum = 0;
        for (int i = 0; i < data.weights.length; ++i) {
            if (maxWeight < data.weights[i]) {
                maxWeight = data.weights[i];
            }
            if (data.weights[i] > 0) {
                sum += data.weights[i];
            }
        }
        weights = new float[data.weights.length];
        if (sum > 0) {
            // The maximum is divided by the same sum, so each bar keeps its height ratio to the
            // tallest bar.
            maxWeight /= sum;
            for (int i = 0; i < data.weights.length; ++i) {
                if (data.weights[i] > 0) {
                    weights[i] = data.weights[i] / sum;
                }
            }
        }
        // Share of the total weight lying below the current value
        float marker = start;
        fraction = 0;
        // Walks buckets of width step from start, adding whole weights below the value and a
        // linear share of the bucket that holds it: with start 950 and step 100, value 1120 adds
        // all of bucket 0 and 70% of bucket 1.
        for (int i = 0; i < weights.length; ++i) {
            if (value < marker) {
                break;
            }
            fraction += value < marker + step ? weights[i] * (value - marker) / step : weights[i];
            marker += step;
        }
        invalidate();
    }
}
