package com.dortelio.entity;

/**
 * Six named menu action constants, carrying no data or behavior.
 */
public enum MenuAction {
    HOME,
    DESCRIPTION,
    MAIL_TO,
    FACEBOOK_LIKE,
    SHARING,
    LINK
}
