package com.obvora.geometry;

/**
 * Interface for listeners on {@link ShadowMap} events.
 *
 */
public interface ShadowListener
{
	/**
	 * Utility method for dealing with {@link ShadowMap} changes.
	 * This method is called for all existing listeners when the shadow map is
	 * enabled and instantly when a listener is added while the shadow map is
	 * enabled.
	 */
	public void onEnable();

	/**
	 * Utility method for dealing with {@link ShadowMap} changes.
	 * This method is called for all existing listeners when the shadow map is
	 * disabled and instantly when a listener is removed while the shadow map
	 * is enabled.
	 */
	public void onDisable();

	/**
	 * Utility method for dealing with changes in view size.
	 * @param width Viewport width.
	 * @param height Viewport height.
	 */
	public void onResize(final int width, final int height);
}
