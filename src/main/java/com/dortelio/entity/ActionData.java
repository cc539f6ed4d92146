package com.dortelio.entity;

import io.realm.RealmObject;

/**
 * What a menu action works with: a label and data (an address, a page id or a URL), and for
 * MAIL_TO the subject and text of the mail.
 */
public class ActionData extends RealmObject {
    private String label;
    private String data;
    private EmailData emailData;

    public ActionData() {
    }

    public ActionData(String label, String data) {
        this.label = label;
        this.data = data;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public EmailData getEmailData() {
        return emailData;
    }

    public void setEmailData(EmailData emailData) {
        this.emailData = emailData;
    }
}
