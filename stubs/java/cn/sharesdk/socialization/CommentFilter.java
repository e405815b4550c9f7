// Stand-in for ShareSDK: a chain of filter items; the first that flags a text decides.
package cn.sharesdk.socialization;

import java.util.ArrayList;

public final class CommentFilter {
    public interface FilterItem {
        /** True flags the text. */
        boolean onFilter(String content);

        int getFilterCode();
    }

    private final ArrayList<FilterItem> items;

    private CommentFilter(ArrayList<FilterItem> items) {
        this.items = items;
    }

    /** The first item that flags the text, or null. */
    final FilterItem check(String text) {
        for (FilterItem item : items) {
            if (item.onFilter(text)) {
                return item;
            }
        }
        return null;
    }

    public static final class Builder {
        private final ArrayList<FilterItem> items = new ArrayList<FilterItem>();

        public Builder append(FilterItem item) {
            items.add(item);
            return this;
        }

        public CommentFilter build() {
            return new CommentFilter(new ArrayList<FilterItem>(items));
        }
    }
}
