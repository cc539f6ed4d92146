/*
 * Realm record of one offer. It keeps brand texts, logo and background URLs, distance, expiry,
 * code, discount and a few display flags as plain fields with getters and setters and no logic of
 * its own.
 */
package com.dortelio.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An offer as stored by Realm, with id as the primary key.
 */
public class OfferDbObject extends RealmObject {
    /**
     * With id as the primary key Realm keeps one row per id, so storing an offer whose id is
     * already present with copyToRealmOrUpdate replaces that row instead of adding a second one.
     */
    @PrimaryKey
    private String id;
    /**
     * No constructor is declared, so the implicit public no-argument one is what Realm uses to
     * create objects.
     */
    private String brandName;
    private String brandTagline;
    private String description;
    private String logoSmallUrl;
    private String logoBigUrl;
    private String backgroundUrl;
    private int distance;
    /**
     * The expiration date is stored as text exactly as given; nothing here parses or checks it.
     */
    private String expirationDate;
    private String code;
    /**
     * Primitive fields such as this flag, distance and discount read false or 0 until set.
     */
    private boolean isJustCreated;
    private String productType;
    private int discount;
    private boolean showLikeTip;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandTagline() {
        return brandTagline;
    }

    public void setBrandTagline(String brandTagline) {
        this.brandTagline = brandTagline;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogoSmallUrl() {
        return logoSmallUrl;
    }

    public void setLogoSmallUrl(String logoSmallUrl) {
        this.logoSmallUrl = logoSmallUrl;
    }

    public String getLogoBigUrl() {
        return logoBigUrl;
    }

    public void setLogoBigUrl(String logoBigUrl) {
        this.logoBigUrl = logoBigUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isJustCreated() {
        // The getter keeps the field's is-prefix, while the setter drops it: setJustCreated.
        return isJustCreated;
    }

    public void setJustCreated(boolean isJustCreated) {
        this.isJustCreated = isJustCreated;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public boolean isShowLikeTip() {
        return showLikeTip;
    }

    public void setShowLikeTip(boolean showLikeTip) {
        this.showLikeTip = showLikeTip;
    }
}
