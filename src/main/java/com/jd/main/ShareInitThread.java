/*
 * Runs on its own thread only to queue message 1 for the MainActivity through UIHandler with a 100
 * millisecond delay.
 */
package com.jd.main;

import cn.sharesdk.framework.utils.UIHandler;

/**
 * 延迟向主页面发送消息的线程
 */
final class ShareInitThread extends Thread 
{
    private MainActivity activity;
    
    
    ShareInitThread(MainActivity activity) 
    {
        this.activity = activity;
    }

    
    @Override
    public final void run() 
    {
        int delay = 100;
        UIHandler.sendEmptyMessageDelayed(1, delay, activity);
    }
    
}
