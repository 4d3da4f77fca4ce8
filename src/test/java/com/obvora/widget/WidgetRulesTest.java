package com.obvora.widget;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
  @Test public void sliderKeysStepByTwentiethsAndClamp() {
    SliderView slider = new SliderView(RuntimeEnvironment.getApplication(), null, null);
    slider.setValue(0.33f);
    slider.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
    assertEquals(0.30f, slider.getValue(), 1e-5f);
    slider.setValue(0.01f);
    slider.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
    assertEquals(0f, slider.getValue(), 0f);
    slider.setValue(0.99f);
    slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
    assertEquals(1f, slider.getValue(), 0f);
  }

  @Test public void singleChoiceGroupKeepsOneChecked() {
    SingleChoiceGroup group = new SingleChoiceGroup();
    final List<String> heard = new ArrayList<>();
    group.setListener((b, checked) -> heard.add(b.getTag() + "=" + checked));
    CompoundButton a = box("a"), b = box("b");
    group.register(a);
    group.register(b);
    a.setChecked(true);
    b.setChecked(true);
    assertFalse(a.isChecked());
    assertSame(b, group.getCheckedButton());
    // The silent uncheck of a is not reported.
    assertEquals(List.of("a=true", "b=true"), heard);
  }

  private static CompoundButton box(String tag) {
    CheckBox box = new CheckBox(RuntimeEnvironment.getApplication());
    box.setTag(tag);
    return box;
  }
}
