package com.jaldania.weizhuanbao.im.view;

import android.content.Context;
import android.widget.ImageView;

public class IMAlbumPictureView extends ImageView {

    private String imagePath;

    public IMAlbumPictureView(Context context, String imagePath) {
        super(context);
        this.imagePath = imagePath;
    }

    public void loadImage() {
    }

    public void releaseResource() {
    }
}
