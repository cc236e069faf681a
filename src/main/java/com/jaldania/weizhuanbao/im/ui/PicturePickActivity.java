package com.jaldania.weizhuanbao.im.ui;

import com.jaldania.weizhuanbao.im.bean.PictureAlbum;
import com.jaldania.weizhuanbao.im.bean.PictureItem;

import java.util.ArrayList;
import java.util.List;

public class PicturePickActivity extends BaseActivity {

    public static final String RESULT_KEY = "selected_images";
    public static final int MAX_SELECTED_IMAGES = 9;
    public static List<PictureAlbum> mPictureAlbums = new ArrayList<PictureAlbum>();
    public static ArrayList<PictureItem> mSelectedPicture = new ArrayList<PictureItem>();
}
