package com.jaldania.weizhuanbao.im.record.audiorecord;

import android.app.Activity;

import com.jaldania.weizhuanbao.im.record.RecordFinishListener;

public class AudioRecordDialog {

    public static void showAudioRecordWindow(Activity activity, RecordFinishListener listener) {
    }
}
