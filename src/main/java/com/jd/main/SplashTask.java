/*
 * Drives the splash screen. The background step records the start time and runs the loadTable call
 * with the LogoActivity. The UI-thread step then schedules LaunchMainRunnable on the main looper
 * so the splash stays up for at least two seconds in all.
 */
package com.jd.main;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 启动例程
 */
final class SplashTask extends AsyncTask
{
    /** 任务开始时间 */
    private long startTime;
    
    /** 闪屏页 */
    LogoActivity activity;
    
    /** 构造方法 */
    SplashTask(LogoActivity activity)
    {
        this.activity = activity;
    }
    
    /** 异步执行 */
    @Override
    protected final Object doInBackground(Object... params)
    {
        startTime = SystemClock.uptimeMillis();
        android.support.v4.a.Person.loadTable(activity);
        return null;
    }
    
    
    /** 在异步方法结束后在UI线程上工作 */
    @Override
    protected final void onPostExecute(Object result)
    {
        // startTime is set in doInBackground, which always runs first. If loading took 1500 ms,
        // the launch waits 500 ms more; if it took 2500 ms, the -500 result is clamped to zero.
        long delayMillis = 2000 - (SystemClock.uptimeMillis() - startTime);
        if (delayMillis < 0)
        {
            delayMillis = 0;
        }
        
        Looper mainLoop = activity.getMainLooper();
        Handler handler = new Handler(mainLoop);
        LaunchMainRunnable r = new LaunchMainRunnable(this);
        handler.postDelayed(r, delayMillis);
    }
    
}
