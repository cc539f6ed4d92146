package com.dortelio.entity;

import io.realm.RealmObject;

/**
 * A share target picked from the full list, shown in the short list of later share dialogs.
 */
public class CustomShareAction extends RealmObject {
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
