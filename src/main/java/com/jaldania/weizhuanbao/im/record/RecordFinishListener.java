/*
 * Callback that receives a finished recording's path, key, url, thumbnail and duration.
 */
package com.jaldania.weizhuanbao.im.record;

public interface RecordFinishListener {
    void onRecordFinishCallBack(String filePath, String recordFileKey, String url, String thumb, int duration);
}
