/*
 * Rejects comment text by returning true when it is null, empty, only whitespace, or the word null
 * in any case; for example " NULL " trims and lowercases to "null" and is rejected.
 */
package com.jd.main;

import android.text.TextUtils;

import cn.sharesdk.socialization.CommentFilter.FilterItem;

/**
 * 全空过滤
 */
final class EmptyCommentFilter implements FilterItem
{
    // 空串过滤，不允许输入为空白的，包括全空格的以及"null"
    @Override
    public boolean onFilter(String content)
    {
        return TextUtils.isEmpty(content) || content.trim().length() <= 0 || content.trim().toLowerCase().equals("null");
    }
    
    
    @Override
    public int getFilterCode()
    {
        return 0;
    }
    
}
