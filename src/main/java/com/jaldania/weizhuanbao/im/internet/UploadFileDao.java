/*
 * Sends string and file parameters to a server as one UTF-8 multipart POST. post makes the
 * blocking request and returns the body, throwing IOException on transport errors or any status
 * other than 200. sendFile runs post on a BgThread and posts the outcome to the main looper, so
 * DaoResultObject callbacks run on the UI thread.
 */
package com.jaldania.weizhuanbao.im.internet;

import android.os.Handler;
import android.os.Looper;

import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.utils.HttpBot;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 文件上传（multipart POST）
 */
public class UploadFileDao extends BaseDao {

    /** 后台上传，结果在主线程回调 */
    public void sendFile(final RequestParams params, final String url, final DaoResultObject result) {
        new BgThread() {
            @Override
            public void doTask() {
                String content = null;
                String error = null;
                try {
                    content = post(params, url);
                } catch (IOException e) {
                    error = e.toString();
                }
                // Copied into finals so the main-thread Runnable can capture the outcome.
                final String body = content;
                final String msg = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A null error means post returned normally, so one of the two callbacks
                        // fires for each upload.
                        if (msg == null) {
                            result.onSuccess(body);
                        } else {
                            result.onFailure(msg);
                        }
                    }
                });
            }
        }.start();
    }

    /** 同步上传，返回服务器的应答；非 200 时抛出 IOException */
    public static String post(RequestParams params, String url) throws IOException {
        Charset utf8 = Charset.forName("UTF-8");
        // 浏览器兼容模式：文件名按 UTF-8 写出（中文文件名）
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, utf8);
        // String fields are added before files, which sets the order of the parts in the body.
        for (Map.Entry<String, String> e : params.getStringParams().entrySet()) {
            entity.addPart(e.getKey(), new StringBody(e.getValue(), utf8));
        }
        for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
            entity.addPart(e.getKey(), new FileBody(e.getValue()));
        }
        // The URL goes through HttpBot.route before the request is built.
        HttpPost post = new HttpPost(HttpBot.route(url));
        post.setEntity(entity);
        HttpResponse response = new DefaultHttpClient().execute(post);
        // The body is read before the status check. A failure message carries only the code, for
        // example "HTTP 500".
        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
        if (response.getStatusLine().getStatusCode() != 200) {
            throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
        }
        return body;
    }

    /**
     * sendFile invokes both methods on the main thread, exactly one per upload that ends in a
     * result or an IOException.
     */
    public interface DaoResultObject {
        void onSuccess(String content);

        void onFailure(String msg);
    }
}
