package com.obvora.ui;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in that lets ViewAnimator run its own code under Robolectric, as on a device: the
 * library's shadow of it only swaps the children's visibility and never starts the in and out
 * animations, so the menu's pages and the options' lists would not slide and their animation
 * listeners would never run. With this shadow the animations run as the looper's time passes.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
