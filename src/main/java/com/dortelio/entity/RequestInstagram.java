/*
 * Carries four strings, a device id, a token, an attempt time and an offer id. The constructor
 * sets all four together, getters and setters read or replace them, and toString joins them into
 * one labelled line.
 */
package com.dortelio.entity;

public class RequestInstagram {
    private String deviceId;
    private String instagramToken;
    private String attemptTime;
    private String offerId;

    /**
     * Writes each field as "name: value" with a space between fields, and a null field prints as
     * "null". For example, ("d1","t","12","o") gives "deviceId: d1 instagramToken: t attemptTime:
     * 12 offerId: o".
     */
    public String toString() {
        String res = "";

        res += "deviceId: " + deviceId + " ";
        res += "instagramToken: " + instagramToken + " ";
        res += "attemptTime: " + attemptTime + " ";
        res += "offerId: " + offerId;

        return res;
    }

    /**
     * Stores the arguments as given, with no checks; attemptTime stays a string and is never
     * parsed.
     */
    public RequestInstagram(String deviceId, String instagramToken, String attemptTime, String offerId) {
        this.deviceId = deviceId;
        this.instagramToken = instagramToken;
        this.attemptTime = attemptTime;
        this.offerId = offerId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getInstagramToken() {
        return instagramToken;
    }

    public void setInstagramToken(String instagramToken) {
        this.instagramToken = instagramToken;
    }

    public String getAttemptTime() {
        return attemptTime;
    }

    public void setAttemptTime(String attemptTime) {
        this.attemptTime = attemptTime;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }
}
