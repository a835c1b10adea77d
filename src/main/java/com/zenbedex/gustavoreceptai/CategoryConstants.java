/*
 * Numbers seven categories from 1 through 7; CATEGORY_COUNT aliases the last, so it equals seven.
 */
package com.zenbedex.gustavoreceptai;

public interface CategoryConstants {
    int CATEGORY_FISH = 1;
    int CATEGORY_CAKE = 2;
    int CATEGORY_PANCAKE = 3;
    int CATEGORY_SOUP = 4;
    int CATEGORY_HOT_DISH = 5;
    int CATEGORY_APPETIZER = 6;
    int CATEGORY_SALAD = 7;
    int CATEGORY_COUNT = CATEGORY_SALAD;
}
