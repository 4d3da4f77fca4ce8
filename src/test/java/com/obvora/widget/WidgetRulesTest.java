/*
 * Checks widget rules under Robolectric: slider key steps and clamping, the value a slide ends at,
 * a single-choice group keeping one button checked, enabling a radio row, and the rectangles the
 * divider drawable paints. Widgets are built directly on the application context, except the radio
 * row, which needs a created Activity and a BasicPlatformAdapter.
 */
package com.obvora.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.obvora.display.BasicPlatformAdapter;
import com.obvora.display.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
  @Test public void sliderKeysStepByTwentiethsAndClamp() {
    SliderView slider = new SliderView(RuntimeEnvironment.getApplication(), null, null);
    slider.setValue(0.33f);
    // The key event is null, so the key code alone has to decide the step.
    slider.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
    // 0.33 lies between the twentieths 0.30 and 0.35, and Left lands on 0.30 rather than 0.28, so
    // a key goes to the next twentieth instead of moving a fixed 0.05.
    assertEquals(0.30f, slider.getValue(), 1e-5f);
    slider.setValue(0.01f);
    slider.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
    // From 0.01, Left stops at 0 instead of going below it.
    assertEquals(0f, slider.getValue(), 0f);
    slider.setValue(0.99f);
    slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
    assertEquals(1f, slider.getValue(), 0f);
  }

  @Test public void singleChoiceGroupKeepsOneChecked() {
    SingleChoiceGroup group = new SingleChoiceGroup();
    final List<String> heard = new ArrayList<>();
    // Records every reported change as tag=checked, in order.
    group.setListener((b, checked) -> heard.add(b.getTag() + "=" + checked));
    CompoundButton a = box("a"), b = box("b");
    group.register(a);
    group.register(b);
    a.setChecked(true);
    // Checking b has to uncheck a through the group.
    b.setChecked(true);
    assertFalse(a.isChecked());
    assertSame(b, group.getCheckedButton());
    // The silent uncheck of a is not reported.
    assertEquals(List.of("a=true", "b=true"), heard);
    // A button that is checked when it joins counts as the checked one.
    SingleChoiceGroup other = new SingleChoiceGroup();
    CompoundButton c = box("c"), d = box("d");
    // c is checked before it joins the group, so the group must pick up an existing check when a
    // button registers.
    c.setChecked(true);
    other.register(c);
    other.register(d);
    d.setChecked(true);
    assertFalse(c.isChecked());
  }

  @Test public void aSlideEndsAtTheClampedValue() {
    SliderView slider = new SliderView(RuntimeEnvironment.getApplication(), null, null);
    slider.layout(0, 0, 300, 40);
    slider.setValue(0.5f);
    final float[] ended = {-1};
    slider.setOnSlideListener(new SlideListener() {
      public void onSlide(float value) {}
      public void onSlideEnd(float value) { ended[0] = value; }
    });
    // the thumb centre runs from 20 to 280: the finger ends past the right end
    slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 20, 0));
    // The thumb centre spans 20 to 280, 260 wide. The touch-down at 150 maps to (150 − 20) / 260 =
    // 0.5, and the release at 400 maps to (400 − 20) / 260 ≈ 1.46, which clamps to 1.
    slider.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 400, 20, 0));
    assertEquals(1f, slider.getValue(), 0f);
    assertEquals(1f, ended[0], 0f);
  }

  @Test public void aRadioRowWhoseContentHoldsNoTextCanBeDisabled() {
    Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    RadioItemView row = new RadioItemView(activity, new BasicPlatformAdapter(activity, new Timer(), new Size(800, 480)), true, true, 4f);
    // The content is an empty LinearLayout, so the row has no text view to enable or disable.
    row.setContent(new LinearLayout(activity), null);
    row.setEnabled(false);
    // Disabling the row has to reach its radio button as well.
    assertFalse(row.getRadioButton().isEnabled());
    row.setEnabled(true);
    assertTrue(row.getRadioButton().isEnabled());
  }

  @Test public void theDividerPaintsItsShadowAndItsBottomGradient() {
    DividerDrawable divider = new DividerDrawable(4, true, false);
    // Bounds are 10 wide by 50 high, so the bottom row is 49.
    divider.setBounds(0, 0, 10, 50);
    final List<String> fills = new ArrayList<>();
    divider.draw(new Canvas() {
      @Override public void drawRect(RectF r, Paint p) {
        // Only drawRect(RectF, Paint) is recorded, as truncated top-bottom plus whether the paint
        // carries a shader; other draw calls go unrecorded.
        fills.add((int) r.top + "-" + (int) r.bottom + (p.getShader() != null ? " gradient" : ""));
      }
    });
    // the shadow below the top edge, then the bottom line's gradient, 4 high above the last row
    assertEquals(List.of("0-49 gradient", "45-49 gradient"), fills);
  }

  /**
   * The tag names the box in the listener's record.
   */
  private static CompoundButton box(String tag) {
    CheckBox box = new CheckBox(RuntimeEnvironment.getApplication());
    box.setTag(tag);
    return box;
  }
}
