package com.jaldania.weizhuanbao.im.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;

import java.io.InputStream;

/**
 * 扫一扫：没有相机时，从用户选择的图片中识别二维码；识别到后以结果码 102 返回 result
 */
public class MipcaActivityCapture extends BaseActivity implements View.OnClickListener {

    private static final int PICK_PICTURE = 1;

    private BaseMainHandler mHandler = new MainHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.pick_picture).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            finish();
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            final Uri uri = data.getData();
            new BgThread() {
                @Override
                public void doTask() {
                    Message msg = mHandler.obtainMessage();
                    msg.obj = decode(uri);
                    msg.sendToTarget();
                }
            }.start();
        }
    }

    /** 图片中的二维码文字，没有时为 null */
    private String decode(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    static class MainHandler extends BaseMainHandler<MipcaActivityCapture> {

        MainHandler(MipcaActivityCapture activity) {
            super(activity);
        }

        @Override
        public void doMainTask(MipcaActivityCapture activity, Message msg) {
            if (msg.obj == null) {
                CommonIntentUtils.displayMsg("未识别到二维码，请换一张图片");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("result", (String) msg.obj);
            activity.setResult(102, new Intent().putExtras(bundle));
            activity.finish();
        }
    }
}
