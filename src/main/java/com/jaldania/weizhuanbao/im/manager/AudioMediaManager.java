/*
 * Plays voice clips through one MediaPlayer owned by a single shared instance. Each playSound
 * releases the previous player before creating a new one, so only one clip plays at a time.
 * isPause records whether MediaResume may restart playback.
 */
package com.jaldania.weizhuanbao.im.manager;

import android.media.MediaPlayer;

/**
 * 语音消息播放：同一时间只播放一条
 */
public class AudioMediaManager {

    private static final AudioMediaManager instance = new AudioMediaManager();

    private MediaPlayer mPlayer;
    private boolean isPause;

    public static AudioMediaManager getInstance() {
        return instance;
    }

    /** 播放本地文件或网络地址，先停掉正在播放的 */
    public void playSound(String path) {
        MediaRelease();
        mPlayer = new MediaPlayer();
        // prepareAsync returns before the source is ready, so playback starts in this callback. A
        // network path begins only after it has buffered enough.
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Releasing after a failed setup leaves mPlayer null, so pause and resume become
            // no-ops.
            MediaRelease();
        }
    }

    public void MediaResume() {
        if (mPlayer != null && isPause) {
            mPlayer.start();
            isPause = false;
        }
    }

    public void MediaPause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            isPause = true;
        }
    }

    public void MediaRelease() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // Cleared even when there is no player, so a later MediaResume does nothing.
        isPause = false;
    }
}
