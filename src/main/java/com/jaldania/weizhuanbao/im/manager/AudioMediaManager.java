package com.jaldania.weizhuanbao.im.manager;

public class AudioMediaManager {

    private static final AudioMediaManager instance = new AudioMediaManager();

    public static AudioMediaManager getInstance() {
        return instance;
    }

    public void MediaResume() {
    }

    public void MediaPause() {
    }

    public void MediaRelease() {
    }
}
