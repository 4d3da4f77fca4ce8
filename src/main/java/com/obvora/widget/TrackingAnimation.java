package com.obvora.widget;

/**
 * Tag interface for animations that an {@link AnimationDriver} tracks
 * separately; its listener is told when the last of them has ended.
 *
 * @see AnimationDriverListener#onTrackingEnd(AnimationDriver)
 */
public interface TrackingAnimation
{
}
