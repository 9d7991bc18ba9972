package com.fenvovex.item;

public class FileItem {

    private String title;
    private String path;
    private String extension;
    private String dir_path;

    private int group_type;
    private int icon;
    /**
     * 0 folder, 1 mp3 file, 2 back to the parent folder.
     */
    private int type;
    private int color;

    private boolean hide_menu;
    private boolean select;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getDirPath() {
        return dir_path;
    }

    public void setDirPath(String dirPath) {
        this.dir_path = dirPath;
    }

    public int getGroupType() {
        return group_type;
    }

    public void setGroupType(int groupType) {
        this.group_type = groupType;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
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

    public boolean isHideMenu() {
        return hide_menu;
    }

    public void setHideMenu(boolean hideMenu) {
        this.hide_menu = hideMenu;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
