/*
 * Single-method callback that reports an item by its index together with its view.
 */
package com.obvora.widget;

import android.view.View;

public interface ItemCallback
{
    public void onItemChanged(int idx, View view);
}
