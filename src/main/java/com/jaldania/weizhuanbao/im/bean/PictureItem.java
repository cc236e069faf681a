/*
 * Holds one image path and whether it is selected; selected starts false and changes only through
 * setSelected.
 */
package com.jaldania.weizhuanbao.im.bean;

public class PictureItem {

    private String imagePath;
    private boolean selected;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
