package com.dortelio.entity;

import io.realm.RealmObject;

/**
 * Subject and text put into the mail a MAIL_TO menu item opens.
 */
public class EmailData extends RealmObject {
    private String subject;
    private String text;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
