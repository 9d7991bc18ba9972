package com.fenvovex.item;

public class GroupMenuItem {

    /**
     * 1 for a header row (HeaderMenuItem), anything else for a body row (BodyMenuItem).
     */
    private int type;
    private Object item;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getItem() {
        return item;
    }

    public void setItem(Object item) {
        this.item = item;
    }
}
