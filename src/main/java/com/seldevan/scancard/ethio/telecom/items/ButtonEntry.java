package com.seldevan.scancard.ethio.telecom.items;

import android.graphics.drawable.Drawable;

/**
 * A settings row with an icon and a label.
 */
public class ButtonEntry {
    private String label;
    private Drawable icon;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
