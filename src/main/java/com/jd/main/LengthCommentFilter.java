/*
 * Flags comment text as too long by returning true when R.toWordText with limit 140 gives back
 * text of a different length than the trimmed input.
 */
package com.jd.main;

import cn.sharesdk.socialization.CommentFilter.FilterItem;

/**
 * 长度过滤，如果超长则标记为错误
 */
final class LengthCommentFilter implements FilterItem
{
    // 超过140字的文本视为超长
    @Override
    public boolean onFilter(String content)
    {
        if (content == null)
        {
            // Null text is not flagged here; rejecting it is left to other filters such as the
            // empty-text one.
            return false;
        }
        
        content = content.trim();
        String txt = cn.sharesdk.framework.utils.R.toWordText(content, 140);
        return txt.length() != content.length();
    }
    
    
    @Override
    public int getFilterCode()
    {
        return 0;
    }
    
}
