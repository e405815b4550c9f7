/*
 * Ends the splash screen by starting MainActivity from the splash task's activity, then finishing
 * that activity so Back does not return to it.
 */
package com.jd.main;

import android.content.Intent;

/**
 * 在闪屏画面结束后开始跳转到主页面
 */
final class LaunchMainRunnable implements Runnable
{
    
    private SplashTask splash;
    
    
    /** 构造方法 */
    LaunchMainRunnable(SplashTask splash)
    {
        this.splash = splash;
    }
    
    
    @Override
    public final void run()
    {
        Intent i = new Intent(splash.activity, MainActivity.class);
        splash.activity.startActivity(i);
        splash.activity.finish();
    }
    
}
