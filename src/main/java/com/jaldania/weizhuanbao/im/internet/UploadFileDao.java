package com.jaldania.weizhuanbao.im.internet;

import com.lidroid.xutils.http.RequestParams;

public class UploadFileDao extends BaseDao {

    public void sendFile(RequestParams params, String url, DaoResultObject result) {
    }

    public interface DaoResultObject {
        void onSuccess(String content);

        void onFailure(String msg);
    }
}
