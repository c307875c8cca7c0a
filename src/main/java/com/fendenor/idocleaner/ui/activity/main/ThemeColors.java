/*
 * Holds the resource ids of the current theme in static fields shared across the app, set by
 * applyTheme from a theme name. Only green, blue and orange change them. Any other name leaves the
 * previous ids in place, and before any call they are 0.
 */
package com.fendenor.idocleaner.ui.activity.main;

import com.fendenor.idocleaner.R;

public class ThemeColors {
    public static int passIcon;
    public static int choiceIcon;
    public static int backgroundColor;

    private static String themeName = "";

    public static void applyTheme(String name) {
        themeName = name;
        if ( name.equals("green") ) {
            passIcon = R.mipmap.pass_press_green;
            choiceIcon = R.mipmap.choice_press_green;
            backgroundColor = R.color.color_bg_green;
        }
        else if ( name.equals("blue")) {
            passIcon = R.mipmap.pass_press_blue;
            choiceIcon = R.mipmap.choice_press_blue;
            backgroundColor = R.color.color_bg_blue;
        }
        else if ( name.equals("orange") ) {
            passIcon = R.mipmap.pass_press_orange;
            choiceIcon = R.mipmap.choice_press_orange;
            backgroundColor = R.color.color_bg_orange;
        }

    }

}
