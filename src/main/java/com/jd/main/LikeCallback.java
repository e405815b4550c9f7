/*
 * Turns like results into messages with what set to 2 and hands them to UIHandler together with
 * the MainActivity, setting arg1 to 1 on success and 2 on failure. The network name, object and
 * server ids and the error text are not forwarded.
 */
package com.jd.main;

import android.os.Message;

import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.socialization.LikeListener;

final class LikeCallback implements LikeListener
{
    private MainActivity activity;
    
    
    LikeCallback(MainActivity activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public final void onFail(String sns, String objId, String serverId, String errorDesc)
    {
        Message message = new Message();
        message.what = 2;
        message.arg1 = 2;
        UIHandler.sendMessage(message, activity);
    }
    
    
    @Override
    public final void onSuccess(String sns, String objId, String serverId)
    {
        Message message = new Message();
        message.what = 2;
        message.arg1 = 1;
        UIHandler.sendMessage(message, activity);
    }
    
}
