/*
 * Marker interface: a Runnable that adds no methods of its own.
 */
package com.obvora.ui;

interface UiTask extends Runnable {
}
