package com.pelrofen.actionbar;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that host fragments and show an action bar. The action bar is the
 * platform's, or null on a window without one.
 */
public class ActionBarActivity extends FragmentActivity
{
    public ActionBar getCompatActionBar()
    {
        return getActionBar();
    }
}
