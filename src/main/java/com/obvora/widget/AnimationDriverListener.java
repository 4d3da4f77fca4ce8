package com.obvora.widget;

/**
 * This interface will be driven by an {@link AnimationDriver}.
 */
public interface AnimationDriverListener
{
    /**
     * Called by start() before the first update.
     */
    void onStart (AnimationDriver driver);
    void onFinish (AnimationDriver driver);
    /**
     * Called when the last TrackingAnimation is removed, before any onFinish from the same step.
     */
    void onTrackingEnd (AnimationDriver driver);
}
