/*
 * Represents an offer stored in Realm under its id, and builds offers from server JSON.
 * parseOffers takes the "offers" array from a response object and hands each element to
 * parseOffer. parseOffer copies the required keys into a new Offer, prefixes the three image file
 * names with fixed base URLs, and reads showLikeTip only when that key is present. getAllImageUrls
 * gathers those three image URLs. getMockOffer builds eight fixed sample offers in memory, with no
 * JSON step.
 */
package com.dortelio.entity;

import android.util.Log;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offer extends RealmObject {
    /**
     * id is the Realm primary key and comes straight from the JSON "id" key, so two JSON offers
     * with the same id map to the same stored key.
     */
    @PrimaryKey
    private String id;
    private String brandName;
    private String brandTagline;
    private String description;
    private String logoSmallUrl;
    private String logoBigUrl;
    private String backgroundUrl;
    /**
     * Read with getInt, so a fractional JSON number is cut to its integer part, for example 12.7
     * is stored as 12.
     */
    private int distance;
    /**
     * Kept as the raw string received; nothing here parses it into a date or compares it.
     */
    private String expirationDate;
    private String code;
    /**
     * Neither parseOffer nor getMockOffer fills facilityId or productType, so both stay null on
     * offers built here.
     */
    private String facilityId;
    /**
     * Filled by parseOffer from the JSON key "isJustCreated" through setJustCreated.
     */
    private boolean isJustCreated;
    private String productType;
    private int discount;
    /**
     * Stays false unless the JSON carries a showLikeTip key.
     */
    private boolean showLikeTip;
    /**
     * liked and hated are set by neither the parser nor the sample builder, so both start as
     * false.
     */
    private boolean liked;
    private boolean hated;
    /**
     * latitude and longitude are read with getDouble and are stored as given, with no range check.
     */
    private double latitude;
    private double longitude;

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

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public boolean isJustCreated() {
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

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isHated() {
        return hated;
    }

    public void setHated(boolean hated) {
        this.hated = hated;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns the three URLs in the fixed order background, small logo, big logo. The list comes
     * from Arrays.asList, so it has a fixed size: add and remove throw
     * UnsupportedOperationException, and an unset field shows up as a null entry. A null offer
     * throws NullPointerException.
     */
    public static List<String> getAllImageUrls(Offer offer) {
        return Arrays.asList(offer.backgroundUrl, offer.logoSmallUrl, offer.logoBigUrl);
    }

    /**
     * Builds eight standalone offers with ids 11111 through 11118, alternating between two brand
     * names. Each has a background, two logos and an expiration string; every other field keeps
     * its default. The objects are created with new and are not part of any Realm until copied
     * into one.
     */
    public static List<Offer> getMockOffer() {
        List<Offer> res = new ArrayList<>();

        Offer offer = new Offer();
        offer.setId("11111");
        offer.setBrandName("Pizzza");
        offer.setBackgroundUrl("http://econet.ru/uploads/pictures/9430/content_5cc53849f1edacce54809f73af67a63c.jpg");
        offer.setLogoSmallUrl("http://on-l.ru/uploads/posts/2010-08/thumbs/1281446884_kak_delat_piccu.jpg");
        offer.setLogoBigUrl("http://on-l.ru/uploads/posts/2010-08/thumbs/1281446884_kak_delat_piccu.jpg");
        offer.setExpirationDate("2015-05-07T8:27:16.6641300Z");
        res.add(offer);

        // offer and offer1 share one expiration string, and the six offers after them share
        // another.
        Offer offer1 = new Offer();
        offer1.setId("11112");
        offer1.setBrandName("Tomato");
        offer1.setBackgroundUrl("http://luxfon.com/images/201203/luxfon.com_6535.jpg");
        offer1.setLogoSmallUrl("http://s54.radikal.ru/i143/0811/2e/55a7658acb79.png");
        offer1.setLogoBigUrl("http://s54.radikal.ru/i143/0811/2e/55a7658acb79.png");
        offer1.setExpirationDate("2015-05-07T8:27:16.6641300Z");
        res.add(offer1);

        Offer offer2 = new Offer();
        offer2.setId("11113");
        offer2.setBrandName("Pizzza");
        offer2.setBackgroundUrl("http://econet.ru/uploads/pictures/9430/content_5cc53849f1edacce54809f73af67a63c.jpg");
        offer2.setLogoSmallUrl("http://on-l.ru/uploads/posts/2010-08/thumbs/1281446884_kak_delat_piccu.jpg");
        offer2.setLogoBigUrl("http://on-l.ru/uploads/posts/2010-08/thumbs/1281446884_kak_delat_piccu.jpg");
        offer2.setExpirationDate("2015-04-27T8:27:16.6641300Z");
        res.add(offer2);

        Offer offer3 = new Offer();
        offer3.setId("11114");
        offer3.setBrandName("Tomato");
        offer3.setBackgroundUrl("http://luxfon.com/images/201203/luxfon.com_6535.jpg");
        offer3.setLogoSmallUrl("http://s54.radikal.ru/i143/0811/2e/55a7658acb79.png");
        offer3.setLogoBigUrl("http://s54.radikal.ru/i143/0811/2e/55a7658acb79.png");
        offer3.setExpirationDate("2015-04-27T8:27:16.6641300Z");
        res.add(offer3);

        Offer offer4 = new Offer();
        offer4.setId("11115");
        offer4.setBrandName("Pizzza");
        offer4.setBackgroundUrl("http://econet.ru/uploads/pictures/9430/content_5cc53849f1edacce54809f73af67a63c.jpg");
        offer4.setLogoSmallUrl("http://on-l.ru/uploads/posts/2010-08/thumbs/1281446884_kak_delat_piccu.jpg");
        offer4.setLogoBigUrl("http://on-l.ru/uploads/posts/2010-08/thumbs/1281446884_kak_delat_piccu.jpg");
        offer4.setExpirationDate("2015-04-27T8:27:16.6641300Z");
        res.add(offer4);

        Offer offer5 = new Offer();
        offer5.setId("11116");
        offer5.setBrandName("Tomato");
        offer5.setBackgroundUrl("http://luxfon.com/images/201203/luxfon.com_6535.jpg");
        offer5.setLogoSmallUrl("http://s54.radikal.ru/i143/0811/2e/55a7658acb79.png");
        offer5.setLogoBigUrl("http://s54.radikal.ru/i143/0811/2e/55a7658acb79.png");
        offer5.setExpirationDate("2015-04-27T8:27:16.6641300Z");
        res.add(offer5);

        Offer offer6 = new Offer();
        offer6.setId("11117");
        offer6.setBrandName("Pizzza");
        offer6.setBackgroundUrl("http://econet.ru/uploads/pictures/9430/content_5cc53849f1edacce54809f73af67a63c.jpg");
        offer6.setLogoSmallUrl("http://on-l.ru/uploads/posts/2010-08/thumbs/1281446884_kak_delat_piccu.jpg");
        offer6.setLogoBigUrl("http://on-l.ru/uploads/posts/2010-08/thumbs/1281446884_kak_delat_piccu.jpg");
        offer6.setExpirationDate("2015-04-27T8:27:16.6641300Z");
        res.add(offer6);

        Offer offer7 = new Offer();
        offer7.setId("11118");
        offer7.setBrandName("Tomato");
        offer7.setBackgroundUrl("http://luxfon.com/images/201203/luxfon.com_6535.jpg");
        offer7.setLogoSmallUrl("http://s54.radikal.ru/i143/0811/2e/55a7658acb79.png");
        offer7.setLogoBigUrl("http://s54.radikal.ru/i143/0811/2e/55a7658acb79.png");
        offer7.setExpirationDate("2015-04-27T8:27:16.6641300Z");
        res.add(offer7);

        return res;
    }

    /**
     * Requires an "offers" key holding an array; getJSONArray throws JSONException if the key is
     * missing or holds something else. An empty array gives an empty list. Order is preserved, and
     * one failing element aborts the whole call, so no partial list is returned.
     */
    public static List<Offer> parseOffers(JSONObject offers) throws JSONException {

        JSONArray offerArray = offers.getJSONArray("offers");
        List<Offer> result = new ArrayList<>();
        for (int i = 0; i < offerArray.length(); i++) {
            // An element that is not a JSON object throws ClassCastException here, not
            // JSONException.
            JSONObject offerSource = (JSONObject) offerArray.get(i);
            Offer offer = parseOffer(offerSource);
            result.add(offer);
        }

        return result;
    }

    /**
     * Every key read except showLikeTip is required, and a missing one throws JSONException, so
     * the offer is never returned half-filled. Each call logs the id under the tag "Offer" before
     * copying the other fields.
     */
    public static Offer parseOffer(JSONObject offerSource) throws JSONException {
        Offer offer = new Offer();
        String offerID = offerSource.getString("id");
        Log.d("Offer", "Read next offer " + offerID);
        offer.setId(offerID);
        offer.setBrandName(offerSource.getString("brandName"));
        // The stored value is the campaigns base URL followed directly by the JSON string, with no
        // slash added or checked. A file name "a.jpg" becomes the base plus "a.jpg".
        offer.setBackgroundUrl("http://static-mods.example/campaigns/".concat(offerSource.getString("backgroundUrl")));
        offer.setBrandTagline(offerSource.getString("brandTagline"));
        offer.setDescription(offerSource.getString("description"));
        // Both logo sizes use a separate logos base URL, joined to the JSON value in the same way
        // as the background.
        offer.setLogoSmallUrl("http://static-mods.example/logos/".concat(offerSource.getString("logoSmallUrl")));
        offer.setLogoBigUrl("http://static-mods.example/logos/".concat(offerSource.getString("logoBigUrl")));
        offer.setDistance(offerSource.getInt("distance"));
        offer.setExpirationDate(offerSource.getString("expirationDate"));
        offer.setCode(offerSource.getString("code"));
        // getBoolean accepts a JSON boolean or the strings "true" and "false" in any letter case;
        // any other value throws JSONException.
        offer.setJustCreated(offerSource.getBoolean("isJustCreated"));
        offer.setDiscount(offerSource.getInt("discount"));
        offer.setLatitude(offerSource.getDouble("latitude"));
        offer.setLongitude(offerSource.getDouble("longitude"));
        // The has check keeps an absent key from throwing, so responses without it leave
        // showLikeTip false.
        if (offerSource.has("showLikeTip")) {
            offer.setShowLikeTip(offerSource.getBoolean("showLikeTip"));
        }
        return offer;
    }
}
