package com.obvora.ui;
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void res() { assertEquals("Backgammon", RuntimeEnvironment.getApplication().getString(com.obvora.backgammon.R.string.app_name)); }
}
