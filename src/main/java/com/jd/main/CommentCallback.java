/*
 * Reports the result of posting a comment as short toasts, all shown through the appContext of the
 * MainActivity given to the constructor. Successes and reply-too-frequently errors show a string
 * resource looked up by name. Failures show the text that the Comment itself supplies. Any other
 * error only prints its stack trace.
 */
package com.jd.main;

import android.widget.Toast;

import cn.sharesdk.socialization.Comment;
import cn.sharesdk.socialization.CommentListener;
import cn.sharesdk.socialization.component.ReplyTooFrequentlyException;

/**
 * 评论回调监听，处理评论的结果
 */
final class CommentCallback implements CommentListener 
{
    private MainActivity activity;
    
    
    CommentCallback(MainActivity activity) 
    {
        this.activity = activity;
    }

    
    @Override
    public final void onError(Throwable t) 
    {
        if (t instanceof ReplyTooFrequentlyException) 
        {
            // Only a positive id is shown; a result of zero or less skips the toast without any
            // other notice.
            int resId = cn.sharesdk.framework.utils.R.getStringRes(activity.appContext, "ssdk_socialization_replay_too_frequently");
            if (resId > 0) 
            {
                Toast.makeText(activity.appContext, resId, Toast.LENGTH_SHORT).show();
            }
        }
        else 
        {
            // Errors of any other kind never reach the user; they only go to the stack trace
            // output.
            t.printStackTrace();
        }
    }

    
    @Override
    public final void onFail(Comment comment) 
    {
        String text = comment.getFileCodeString(activity.appContext);
        Toast.makeText(activity.appContext, text, Toast.LENGTH_SHORT).show();
    }

    
    @Override
    public final void onSuccess(Comment comment) 
    {
        // As in onError, a lookup result of zero or less means the success toast is silently
        // skipped.
        int resId = cn.sharesdk.framework.utils.R.getStringRes(activity.appContext, "ssdk_socialization_reply_succeeded");
        if (resId > 0) 
        {
            Toast.makeText(activity.appContext, resId, Toast.LENGTH_SHORT).show();
        }
    }
    
}
