/*
 * Dialog button listener that finishes the MainActivity it was built with, whichever dialog or
 * button fired it.
 */
package com.jd.main;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener
{
    private MainActivity activity;
    
    
    /** 构造方法 */
    FinishOnClickListener(MainActivity activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
    }
    
}
