package com.dortelio.entity;

import io.realm.RealmObject;

/**
 * The referral of the link the app was launched with, sent with the next init.
 */
public class ReferralBranch extends RealmObject {
    private String offerId;
    private String channel;
    private String token;

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
