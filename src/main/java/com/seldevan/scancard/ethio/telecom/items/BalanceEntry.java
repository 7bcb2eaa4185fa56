package com.seldevan.scancard.ethio.telecom.items;

/**
 * One row of the tool screen: a label and the code it dials.
 */
public class BalanceEntry {
    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
