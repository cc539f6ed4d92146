/*
 * Realm record of one drawer menu item. It holds labels, an action name with its extra data, icon
 * and background URLs and an expiry value, all reached through plain getters and setters.
 */
package com.dortelio.entity;

import io.realm.RealmObject;

/**
 * One row of the drawer menu. id is the item's position in the menu of the init response, and
 * action holds the name of a MenuAction.
 */
public class MenuItem extends RealmObject {
    /**
     * Not a primary key, so nothing stops two items from sharing an id.
     */
    private int id;
    private String label;
    private String description;
    /**
     * Kept as a String holding the MenuAction name, since the constructor stores action.name();
     * getting the enum back needs MenuAction.valueOf with the same spelling.
     */
    private String action;
    private ActionData actionExtraData;
    private String iconUrlActive;
    private String iconUrl;
    private String backgroundUrl;
    private long expiredData;

    /**
     * Realm needs a public no-argument constructor to create the objects it reads.
     */
    public MenuItem() {
    }

    public MenuItem(String label, String description, int id, MenuAction action) {
        this.label = label;
        this.description = description;
        this.id = id;
        // A null action throws NullPointerException here.
        this.action = action.name();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public ActionData getActionExtraData() {
        return actionExtraData;
    }

    public void setActionExtraData(ActionData actionExtraData) {
        this.actionExtraData = actionExtraData;
    }

    public String getIconUrlActive() {
        return iconUrlActive;
    }

    public void setIconUrlActive(String iconUrlActive) {
        this.iconUrlActive = iconUrlActive;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public long getExpiredData() {
        return expiredData;
    }

    public void setExpiredData(long expiredData) {
        this.expiredData = expiredData;
    }
}
