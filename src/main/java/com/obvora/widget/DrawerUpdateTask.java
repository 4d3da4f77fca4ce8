/*
 * Runnable that DrawerLayout posts after a size change; when it runs, it realigns the layout's
 * drawer popup to its anchor.
 */
package com.obvora.widget;

class DrawerUpdateTask implements Runnable
{
    final DrawerLayout drawerLayout;
    
    DrawerUpdateTask(DrawerLayout drawerLayout)
    {
        this.drawerLayout = drawerLayout;
    }

    @Override
    public void run()
    {
        drawerLayout.popup.alignToAnchor();
    }
}
