/*
 * Fills the drawer menu list: for each MenuItem it inflates or reuses a row, finds the row's text
 * and icon views once through a MenuItemViewHolder kept as the row's tag, then shows the label
 * parsed as HTML. The item whose id equals the application's active menu id gets its active icon
 * URL and a bold typeface, and every other item gets its normal icon and a regular typeface.
 */
package com.dortelio.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dortelio.DorteLioApplication;
import com.dortelio.R;
import com.dortelio.entity.MenuItem;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter for drawer menu
 * 
 */
public class MenuItemAdapter extends ArrayAdapter<MenuItem> {

    /**
     * Built once from the application's request queue and image cache and shared by every row, so
     * all NetworkImageView icon requests go through that one cache.
     */
    private final ImageLoader imageLoader;
    private DorteLioApplication app;

    /**
     * @param app DorteLioApplication
     * @param context Context
     * @param objects List<MenuItem>
     */
    public MenuItemAdapter(Context context, DorteLioApplication app, List<MenuItem> objects) {
        super(context, R.layout.row_offer, objects);
        this.app = app;
        this.imageLoader = new ImageLoader(app.getQueue(), app.getImageCache());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        MenuItemViewHolder menuItemViewHolder;
        // View for first initialization
        if (v == null || v.getTag() == null) {
            // A recycled view without a holder tag is treated like a missing one and replaced by a
            // fresh row_menu inflation.
            LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.row_menu, parent, false);
            menuItemViewHolder = new MenuItemViewHolder();

            menuItemViewHolder.setContainer(v.findViewById(R.id.menu_item_text));
            menuItemViewHolder.setFbLike(v.findViewById(R.id.menu_fb_like));
            menuItemViewHolder.setIconMenu((NetworkImageView) v.findViewById(R.id.menu_item_icon));
            // The tag lets later calls that get this view as convertView skip the findViewById
            // lookups.
            v.setTag(menuItemViewHolder);
        } else {
            menuItemViewHolder = (MenuItemViewHolder) convertView.getTag();
        }

        TextView container = (TextView) menuItemViewHolder.getContainer();
        NetworkImageView iconMenu = menuItemViewHolder.getIconMenu();

        MenuItem value = getItem(position);
        // A blank label leaves the TextView unchanged, so a recycled row keeps the text it showed
        // before.
        if (container != null && StringUtils.isNotBlank(value.getLabel())) {
            container.setText(Html.fromHtml(value.getLabel()));
        }
        // Active item
        if (value.getId() == app.getActiveMenuId()) {
            // Both branches set the icon and the typeface, so a recycled row never keeps the other
            // state's look.
            iconMenu.setImageUrl(value.getIconUrlActive(), imageLoader);
            Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "font/Nationale-Bold.ttf");
            container.setTypeface(boldTypeface);

        }
        // Inactive item
        else {
            Typeface regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "font/Nationale-Regular.ttf");
            container.setTypeface(regularTypeface);
            iconMenu.setImageUrl(value.getIconUrl(), imageLoader);
        }

        return v;

    }

}
