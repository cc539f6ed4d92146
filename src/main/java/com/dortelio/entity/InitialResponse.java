/*
 * Holds one Realm-persisted record, keyed by url, made of two boolean flags, an identifier string,
 * four further URL strings and a count. Each field is read and written only through its own plain
 * getter and setter, with no checks or derived values.
 */
package com.dortelio.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class InitialResponse extends RealmObject {
    /**
     * Realm treats url as the primary key, so stored records must carry distinct url values, and
     * url is what identifies a record when looking one up.
     */
    @PrimaryKey
    private String url;

    /**
     * Realm builds its stored schema from field names, so renaming isBindingSet or hasLikedShop
     * changes the schema even if the accessor names stay the same.
     */
    private boolean isBindingSet;
    private String ssid;
    private String sharingUrl;
    private String sharingSuccessUrl;
    private String sharingPreviewUrl;
    private String listUrl;
    private boolean hasLikedShop;
    /**
     * A record whose vipCount was never set reads back as 0.
     */
    private int vipCount;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSharingSuccessUrl() {
        return sharingSuccessUrl;
    }

    public void setSharingSuccessUrl(String sharingSuccessUrl) {
        this.sharingSuccessUrl = sharingSuccessUrl;
    }

    public boolean isBindingSet() {
        return isBindingSet;
    }

    public void setIsBindingSet(boolean isBindingSet) {
        this.isBindingSet = isBindingSet;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getSharingUrl() {
        return sharingUrl;
    }

    public void setSharingUrl(String sharingUrl) {
        this.sharingUrl = sharingUrl;
    }

    public String getSharingPreviewUrl() {
        return sharingPreviewUrl;
    }

    public void setSharingPreviewUrl(String sharingPreviewUrl) {
        this.sharingPreviewUrl = sharingPreviewUrl;
    }

    public String getListUrl() {
        return listUrl;
    }

    public void setListUrl(String listUrl) {
        this.listUrl = listUrl;
    }

    public boolean isHasLikedShop() {
        return hasLikedShop;
    }

    public void setHasLikedShop(boolean hasLikedShop) {
        this.hasLikedShop = hasLikedShop;
    }

    public int getVipCount() {
        return vipCount;
    }

    public void setVipCount(int vipCount) {
        this.vipCount = vipCount;
    }
}
