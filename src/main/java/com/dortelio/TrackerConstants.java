/*
 * Holds the tracking category and action names as strings in nested interfaces, whose fields are
 * implicitly public static final.
 */
package com.dortelio;

public interface TrackerConstants {

    interface Category {
        String share = "ShareDialog";
        String shareFromLink = "ShareDialogFromLink";
        String helloBar = "HelloBar";
        String bottomShare = "BottomShare";
        String menu = "MenuItem";
        String enterFirst = "FirstTimeEnter";
    }

    interface Action {
        String enter = "enter";
        String clickItem = "clickItem";
        String open = "open";
    }
}
