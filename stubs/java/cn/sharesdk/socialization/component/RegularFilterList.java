// Stand-in for ShareSDK: flags a text that one of the server's regular expressions finds, with
// that rule's filter code.
package cn.sharesdk.socialization.component;

import java.util.ArrayList;
import java.util.regex.Pattern;

import cn.sharesdk.socialization.CommentFilter;

/**
 * Pattern i pairs with code i; onFilter keeps the first matching pattern's code for getFilterCode.
 */
public final class RegularFilterList implements CommentFilter.FilterItem {
    private final ArrayList<Pattern> regulars = new ArrayList<Pattern>();
    private final ArrayList<Integer> codes = new ArrayList<Integer>();
    private int filterCode;

    public void addRegular(String regular) {
        regulars.add(Pattern.compile(regular));
    }

    public void addFilterCode(int code) {
        codes.add(code);
    }

    @Override
    public boolean onFilter(String content) {
        for (int i = 0; i < regulars.size(); i++) {
            if (regulars.get(i).matcher(content).find()) {
                filterCode = codes.get(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public int getFilterCode() {
        return filterCode;
    }
}
