package com.fenvovex.item;

public class HeaderMenuItem {

    private String title;
    private int type;
    /**
     * A colour resource id; 0 means the default colour.
     */
    private int color;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
