package com.torbedor.iReader.ui.extension.pop.item;

/** An entry of a window menu: its name, icon and the id its listener switches on. */
public class MenuItem {
    public String mName;
    public int mImageId;
    public int mId;

    public MenuItem(String name, int imageId, int id) {
        mName = name;
        mImageId = imageId;
        mId = id;
    }
}
