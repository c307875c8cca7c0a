/*
 * Orders AppItem entries by sort key for the whitelist grid. Keys that do not start with an ASCII
 * letter come first and sort case-insensitively among themselves. Letter keys are grouped by their
 * lowercased first letter. Within one letter, uppercase starts come before lowercase ones, and
 * after that keys compare case-insensitively.
 */
package com.fendenor.idocleaner.ui.activity.whitelist;

import java.util.Comparator;

public class AppNameComparator implements Comparator {
    public int compare(Object first, Object second) {
        return this.compareItems((AppItem)first, (AppItem)second);
    }

    public int compareItems(AppItem first, AppItem second) {

        int firstCategory = this.categoryOf(first.getSortKey());
        int secondCategory = this.categoryOf(second.getSortKey());
        char firstChar = first.getSortKey().toLowerCase().charAt(0);
        char secondChar = second.getSortKey().toLowerCase().charAt(0);
        // Category 1 ranks below 2 and 3, so a non-letter key always precedes a letter key. Two
        // category-1 keys fall back to compareToIgnoreCase.
        if(firstCategory == 1 || secondCategory==1) {
            if(firstCategory!=secondCategory) {
                return firstCategory>=secondCategory?1:-1;
            }
            return first.getSortKey().compareToIgnoreCase(second.getSortKey());
        }
        // For example, "apple" against "Banana" compares 'a' with 'b' and returns -1, regardless
        // of case.
        if(firstChar!=secondChar) {
            return firstChar>=secondChar?1:-1;
        }

        // Same first letter but different case: "Zoo" (category 2) comes before "zebra" (category
        // 3), even though compareToIgnoreCase alone would put "zebra" first.
        if(firstCategory!=secondCategory) {
            return firstCategory>=secondCategory?1:-1;
        }
        if(firstChar <= 'z' && firstChar >= 'a') {
            return first.getSortKey().compareToIgnoreCase(second.getSortKey());
        }

        return first.getSortKey().compareToIgnoreCase(second.getSortKey());
    }

    /**
     * Returns 1 for a null key, an empty key or a first character outside A–Z and a–z. It returns
     * 2 for an uppercase A–Z start and 3 for a lowercase a–z start.
     */
    private int categoryOf(String key) {
        if (key == null)
            return 1;
        if (key.isEmpty())
            return 1;
        char head = key.charAt(0);
        if (head <= 'Z' && head >= 'A')
            return 2;
        return head <= 'z' && head >= 'a' ? 3 : 1;
    }
}
