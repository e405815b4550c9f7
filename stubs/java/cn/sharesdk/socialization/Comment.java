// Stand-in for ShareSDK: a comment and the filter code that refused it (-1: not filtered).
package cn.sharesdk.socialization;

import android.content.Context;

import cn.sharesdk.framework.utils.R;

public final class Comment {
    private static final String[] MESSAGES = {"comment_rejected", "comment_too_short", "comment_too_long", "comment_repeat", "spam_reply"};
    private final String text, topicId;
    private final int filterCode;

    Comment(String text, String topicId, int filterCode) {
        this.text = text;
        this.topicId = topicId;
        this.filterCode = filterCode;
    }

    /** The message for this comment's filter code. */
    public String getFileCodeString(Context context) {
        String name = filterCode >= 0 && filterCode < MESSAGES.length ? MESSAGES[filterCode] : "comment_error";
        return context.getString(R.getStringRes(context, "ssdk_socialization_" + name));
    }
}
