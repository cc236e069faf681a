/*
 * Groups an album name with its list of picture items.
 */
package com.jaldania.weizhuanbao.im.bean;

import java.util.ArrayList;

public class PictureAlbum {

    private String name;
    private ArrayList<PictureItem> pictureItems;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<PictureItem> getPictureItems() {
        return pictureItems;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show through
     * getPictureItems.
     */
    public void setPictureItems(ArrayList<PictureItem> pictureItems) {
        this.pictureItems = pictureItems;
    }
}
