package com.jaldania.weizhuanbao.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AudioRecorderButton extends Button {

    private AudioFinishRecorderListener mListener;

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);
    }
}
