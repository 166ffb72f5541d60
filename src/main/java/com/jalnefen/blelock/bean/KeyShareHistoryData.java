package com.jalnefen.blelock.bean;

/**
 * An account a key was shared with before, and whether it is picked in the list.
 */
public class KeyShareHistoryData {
    private String name;
    private boolean isSelected;

    public KeyShareHistoryData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
