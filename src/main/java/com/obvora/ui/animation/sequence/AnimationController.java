package com.obvora.ui.animation.sequence;

/**
 * An animation sequence that a view can ask whether it is still playing.
 */
public interface AnimationController {
    boolean isRunning();
}
