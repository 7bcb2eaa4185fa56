/*
 * Plain holder for one settings row's label and checked state. The setters store values without
 * checks, and checked starts false.
 */
package com.seldevan.scancard.ethio.telecom.items;

/**
 * A settings row with a check box.
 */
public class CheckEntry {
    private String label;
    private boolean checked;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
