package com.dortelio.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The look of one page type, stored with location (the page type name) as the primary key, so
 * each init replaces the page of the same location.
 */
public class Page extends RealmObject {
    @PrimaryKey
    private String location;
    private String link;
    private String title;
    private String imageUrl;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
