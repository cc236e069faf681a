/*
 * Shows one album image scaled to fit the screen, created in code with the image path. loadImage
 * decodes the bitmap through BitmapUtils.ratio, sized to the screen's pixel width and height, and
 * releaseResource detaches and recycles it. Taps are passed on to the hosting
 * ShowAlbumPictureActivity.
 */
package com.jaldania.weizhuanbao.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.jaldania.weizhuanbao.im.ui.ShowAlbumPictureActivity;
import com.jaldania.weizhuanbao.im.utils.BitmapUtils;

/** 相册大图：按屏幕缩放显示一张图片，单击通知 ShowAlbumPictureActivity */
public class IMAlbumPictureView extends ImageView implements View.OnClickListener {

    private String imagePath;
    private Bitmap bitmap;

    public IMAlbumPictureView(Context context, String imagePath) {
        super(context);
        this.imagePath = imagePath;
        setScaleType(ScaleType.FIT_CENTER);
        setOnClickListener(this);
    }

    public void loadImage() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        bitmap = BitmapUtils.ratio(imagePath, dm.widthPixels, dm.heightPixels);
        setImageBitmap(bitmap);
    }

    public void releaseResource() {
        // The view lets go of the bitmap before recycling, so it never draws a recycled bitmap.
        setImageBitmap(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * The context must be a ShowAlbumPictureActivity, otherwise the cast in this handler throws.
     */
    @Override
    public void onClick(View v) {
        ((ShowAlbumPictureActivity) getContext()).singleClick();
    }
}
