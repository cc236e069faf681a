/*
 * Builds a new titled dialog on each call, with a single AudioRecorderButton as its only content.
 * When the button reports a finished recording, the dialog is dismissed first and the caller's
 * RecordFinishListener is then told.
 */
package com.jaldania.weizhuanbao.im.record.audiorecord;

import android.app.Activity;
import android.app.Dialog;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.record.RecordFinishListener;
import com.jaldania.weizhuanbao.im.view.AudioRecorderButton;

import java.io.File;

/**
 * 录音对话框：按住按钮录音，松开后关闭并回调 RecordFinishListener
 */
public class AudioRecordDialog {

    public static void showAudioRecordWindow(Activity activity, final RecordFinishListener listener) {
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle(R.string.record);
        AudioRecorderButton button = new AudioRecorderButton(activity, null);
        button.setText(R.string.press_to_speak);
        button.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(float seconds, String filePath) {
                dialog.dismiss();
                // The file name serves as the record key, url and thumb are passed as null, and
                // seconds is truncated, so 3.8 becomes 3.
                listener.onRecordFinishCallBack(filePath, new File(filePath).getName(), null, null, (int) seconds);
            }
        });
        dialog.setContentView(button);
        dialog.show();
    }
}
