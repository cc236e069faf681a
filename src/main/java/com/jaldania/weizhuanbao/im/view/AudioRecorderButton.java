/*
 * A button that records microphone audio while it is held. ACTION_DOWN starts a MediaRecorder
 * writing AMR narrowband audio to a new file in the cache directory, and ACTION_UP or
 * ACTION_CANCEL stops and releases it. The listener hears of a recording only on ACTION_UP and
 * only when stop succeeded, and it receives the held duration and the file path. mRecorder is null
 * whenever no recording is running, and the label switches between the two prompt strings.
 */
package com.jaldania.weizhuanbao.im.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.jaldania.weizhuanbao.R;

import java.io.File;

/**
 * 按住录音，松开结束：onFinish(秒数, 文件路径)
 */
public class AudioRecorderButton extends Button {

    private AudioFinishRecorderListener mListener;
    private MediaRecorder mRecorder;
    /**
     * Path of the current or most recent recording; every press replaces it.
     */
    private String mFilePath;

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // mRecorder is null when startRecord failed, so a release then does nothing; a
                // cancelled gesture still stops and releases the recorder but reports nothing.
                if (mRecorder != null && stopRecord() && event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
                    // The duration comes from the event times, not the recorder: down at 1000 ms
                    // and up at 3500 ms gives 2.5 seconds.
                    mListener.onFinish((event.getEventTime() - event.getDownTime()) / 1000f, mFilePath);
                }
                break;
            default:
                break;
        }
        // Returning true keeps the whole gesture for this view, so UP and CANCEL arrive here, but
        // the Button's own click handling never runs.
        return true;
    }

    private void startRecord() {
        // A millisecond timestamp keeps the file names of separate presses distinct.
        mFilePath = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr").getPath();
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
            setText(R.string.release_to_send);
        } catch (Exception e) {
            // On any setup failure the recorder is released and cleared, so the later UP finds no
            // recording and the label keeps its old text.
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    /** 结束录音；录音太短没有数据时 stop() 失败，返回 false */
    private boolean stopRecord() {
        setText(R.string.press_to_speak);
        try {
            // stop throws when no data was captured; finally still releases the recorder either
            // way.
            mRecorder.stop();
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            mRecorder.release();
            mRecorder = null;
        }
    }

    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);
    }
}
