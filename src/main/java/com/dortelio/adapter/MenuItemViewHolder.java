/*
 * Holds the views found in one menu row so MenuItemAdapter can store it as the row's tag and reuse
 * it instead of searching the row again on each getView call.
 */
package com.dortelio.adapter;

import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

/**
 * ViewHolder for menu item. Has pattern ViewHolder. Container can be TextView OR PictureView
 * 
 */
public class MenuItemViewHolder {

    /**
     * MenuItemAdapter casts this to TextView before setting label text and typeface.
     */
    private View container;
    private int position;
    private View fbLike;
    private NetworkImageView iconMenu;

    public View getContainer() {
        return container;
    }

    public void setContainer(View container) {
        this.container = container;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public View getFbLike() {
        return fbLike;
    }

    public void setFbLike(View fbLike) {
        this.fbLike = fbLike;
    }

    public NetworkImageView getIconMenu() {
        return iconMenu;
    }

    public void setIconMenu(NetworkImageView iconMenu) {
        this.iconMenu = iconMenu;
    }
}
