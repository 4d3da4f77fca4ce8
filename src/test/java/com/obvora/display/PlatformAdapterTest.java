/*
 * Checks that the adapter takes its scale from the screen density, 1.5 under the hdpi qualifier,
 * and that scaleValue turns dp into whole pixels.
 */
package com.obvora.display;

import static org.junit.Assert.*;

import android.app.Activity;

import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PlatformAdapterTest {
  @Test @Config(qualifiers = "hdpi")
  public void scaleValueRoundsDpToPixels() {
    Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    PlatformAdapter adapter = new BasicPlatformAdapter(activity, new Timer(), new Size(480, 800));
    assertEquals(1.5f, adapter.scale, 0f);
    assertEquals(6, adapter.scaleValue(4));
    // 5 × 1.5 = 7.5 is expected as 8, so a half pixel rounds up; 4 × 1.5 = 6 is exact.
    assertEquals(8, adapter.scaleValue(5));
  }
}
