/*
 * Holds one share-list entry: its resolved activity, display name and icon.
 */
package com.dortelio.ui;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class ShareHolder {

    /**
     * ShareDialogCreator sends a fixed fallback package string when this is null.
     */
    public ResolveInfo resInfo;
    public String name;
    public Drawable icon;
}
