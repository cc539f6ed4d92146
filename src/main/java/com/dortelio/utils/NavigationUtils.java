/*
 * Opens MenuDescriptionActivity for one menu item, passing only the item's id as an intent extra.
 */
package com.dortelio.utils;

import android.content.Context;
import android.content.Intent;

import com.dortelio.entity.MenuItem;
import com.dortelio.ui.MenuDescriptionActivity;

/**
 * Util to move between types of Activities
 */
public class NavigationUtils {

    public static void goToMenuDescription(Context ctx, MenuItem mi) {
        Intent intent = new Intent(ctx, MenuDescriptionActivity.class);
        // Any reader of this intent has to use this exact key.
        intent.putExtra("com.dortelio.menu.id", mi.getId());
        ctx.startActivity(intent);
    }
}
