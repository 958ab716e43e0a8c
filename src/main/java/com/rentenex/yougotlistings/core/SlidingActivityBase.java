/*
 * Contract for activities hosting a SlidingMenu: implementers accept the content placed behind the
 * main view as a view, a view with layout params, or a layout resource, expose the menu, and
 * switch between showing the menu, the secondary menu or the content.
 */
package com.rentenex.yougotlistings.core;

import android.view.View;
import android.view.ViewGroup;

import com.rentenex.yougotlistings.view.SlidingMenu;

public interface SlidingActivityBase
{
    public abstract void setBehindContentView( final View view, final ViewGroup.LayoutParams layoutParams );
    public abstract void setBehindContentView( final View view );
    public abstract void setBehindContentView( final int layoutResID );
    public abstract SlidingMenu getSlidingMenu();
    public abstract void toggle();
    public abstract void showMenu();
    public abstract void showSecondaryMenu();
    public abstract void showContent();
    public abstract void setSlidingActionBarEnabled( final boolean enabled );
}
