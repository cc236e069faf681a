/*
 * Static helpers for the app's HTTP traffic. The three callAPI methods differ only in which
 * HttpBot call they make: each builds a new HttpBot, sets the read and connect timeouts, makes one
 * call and closes the bot. callAPIByGet2 does not close its bot and only saves a session cookie.
 * download and upload2 talk to Apache HttpClient directly. download writes the response body to a
 * file and keeps it only if it looks complete; upload2 posts string fields plus one file as a
 * multipart form. No state is shared between calls apart from the timeout constants.
 */
package com.jaldania.weizhuanbao.im.utils;

import android.util.Log;

import com.jaldania.weizhuanbao.im.base.APP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpClient {
    /**
     * The first pair of timeouts is given to every HttpBot built in the callAPI methods. The IMAGE
     * pair is used only by download, where HttpConnectionParams reads them as milliseconds (5 s to
     * connect, 10 s between reads).
     */
    protected static final int DEFAULT_READ_TIMEOUT = 20000;
    protected static final int DEFAULT_CONNECT_TIMEOUT = 8000;
    protected static final int DEFAULT_IMAGE_READ_TIMEOUT = 10000;
    protected static final int DEFAULT_IMAGE_CONNECT_TIMEOUT = 5000;


    /**
     * An IOException is printed and swallowed, so the caller gets null. Any other exception passes
     * out through the throws clause. Either way the finally block closes the bot.
     */
    public static String callAPIByPost(String url,
                                       HashMap<String, String> paramMap) throws Exception {

        String content = null;
        HttpBot http = new HttpBot();
        http.setReadTimeOut(DEFAULT_READ_TIMEOUT);
        http.setConnectTimeOut(DEFAULT_CONNECT_TIMEOUT);
        try {
            content = http.post(url, paramMap);
        } catch (IOException e) {
            if (APP.DEBUG) {
                e.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            http.close();
        }
        return content;
    }
    /**
     * This has the same contract as callAPIByPost (null on IOException, bot always closed), but it
     * goes through HttpBot.post2 instead of post.
     */
    public static String callAPIByPost2(String url,
                                       HashMap<String, String> paramMap) throws Exception {

        String content = null;
        HttpBot http = new HttpBot();
        http.setReadTimeOut(DEFAULT_READ_TIMEOUT);
        http.setConnectTimeOut(DEFAULT_CONNECT_TIMEOUT);
        try {
            content = http.post2(url, paramMap);
        } catch (IOException e) {
            if (APP.DEBUG) {
                e.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            http.close();
        }
        return content;
    }
    /**
     * This is the GET form of callAPIByPost: null on IOException, other exceptions rethrown, and
     * the bot closed in every case.
     */
    public static String callAPIByGet(String url,
                                      HashMap<String, String> paramMap) throws Exception {
        String content = null;
        HttpBot http = new HttpBot();
        http.setReadTimeOut(DEFAULT_READ_TIMEOUT);
        http.setConnectTimeOut(DEFAULT_CONNECT_TIMEOUT);

        try {
            content = http.get(url, paramMap);
        } catch (IOException e) {
            if (APP.DEBUG) {
                e.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            http.close();
        }

        return content;
    }
    public static String callAPIByGet2(String url,
                                      HashMap<String, String> paramMap) throws Exception {
        String content = null;
        HttpBot http =  new HttpBot();
        http.setReadTimeOut(DEFAULT_READ_TIMEOUT);
        http.setConnectTimeOut(DEFAULT_CONNECT_TIMEOUT);
        // The only work done here is to fetch a session id through the static HttpBot.getSessionId
        // and hand it to Config.saveUserCookie. content is never assigned, so the method returns
        // null.
        Config.saveUserCookie(HttpBot.getSessionId(url, paramMap));
        return content;
    }
    /**
     * Returns true only when the server answers 200 and the saved file is at least as long as the
     * declared content length. Every early return inside the try skips the length check below, but
     * still runs the finally block.
     */
    public static boolean download(String url, File file) {
        boolean successed = false;
        HttpGet httpRequest = null;
        InputStream is = null;
        FileOutputStream fos = null;
        long length = 0L;

        // A null url or file fails at once, before any network or file work.
        if (url == null || file == null)
            return successed;

        try {
            httpRequest = new HttpGet(url);

            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    DEFAULT_IMAGE_CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters,
                    DEFAULT_IMAGE_READ_TIMEOUT);

            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient.execute(httpRequest);

            HttpEntity entity = httpResponse.getEntity();

            // The length is read before the status is checked. HttpEntity reports a negative value
            // when the server sends no length, and then any existing file passes the final check.
            length = entity.getContentLength();

            int stateCode = httpResponse.getStatusLine().getStatusCode();
            // For 404 or any other non-200 status the file has not been opened yet. So nothing is
            // written or deleted, and the finally block only aborts the request.
            if (stateCode == 404) {
                return false;
            } else if (stateCode != 200) {
                return false;
            }

            is = entity.getContent();

            // Opening the stream truncates any earlier file at this path. The body is then copied
            // in 4096-byte chunks until read returns -1.
            fos = new FileOutputStream(file);
            byte[] buff = new byte[4096];
            int n = -1;
            while ((n = is.read(buff)) != -1)
                fos.write(buff, 0, n);
            fos.flush();

        } catch (Exception ex) {
            // 写了一半的文件删掉，以免被当作已下载
            if (fos != null)
                file.delete();
            return false;
        } finally {
            try {
                if (fos != null)
                    fos.close();

                if (is != null)
                    is.close();

                // Aborting releases the connection even when the body was not fully read, such as
                // after a failed read.
                if (httpRequest != null)
                    httpRequest.abort();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only the path that finished copying without an exception reaches this point.
        APP.Log(url + " file_len:" + file.length() + " length:" + length);

        // For example, with a declared length of 1000, a 1000-byte file is kept and true is
        // returned. A 600-byte file is deleted, and false is returned.
        successed = file.exists() && file.length() >= length;
        if (!successed)
            file.delete();

        return successed;
    }

    /**
     * Each non-empty map entry becomes a StringBody part. Exactly one file part follows, named
     * after the file itself. Nothing is returned: on 200 the body is read and dropped, other
     * statuses are only logged, and IOExceptions are printed.
     */
    public static void upload2(String urlStr, Map<String, String> paramMap,
                               String filePath) {
        MultipartEntity mpEntity = new MultipartEntity(); // 文件传输
        if (null != paramMap && !paramMap.isEmpty()) {
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                StringBody par = null;
                try {
                    par = new StringBody(entry.getValue());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mpEntity.addPart(entry.getKey(), par);
            }
        }
        // 文件参数，且只上传一个文件
        File imageFile = new File(filePath);
        imageFile.length();
        ContentBody contentBody = new FileBody(imageFile);
        FormBodyPart formBodyPart = new FormBodyPart(imageFile.getName(),
                contentBody);
        mpEntity.addPart(formBodyPart);
        HttpPost post = new HttpPost(urlStr);
        post.setEntity(mpEntity);
        // No HttpParams are passed here, unlike in download, so the client uses its
        // library-default timeouts.
        DefaultHttpClient dhc = new DefaultHttpClient();
        try {
            HttpResponse response = dhc.execute(post);

            response.getStatusLine().getStatusCode();
            response.getEntity().getContentLength();
            if (response.getStatusLine().getStatusCode() == 200) {
                Log.i("http", "httpclient");
                // Reading the body to a String consumes the entity; the text itself is not used.
                EntityUtils.toString(response.getEntity());
            } else {
                Log.i("http", "" + response.getStatusLine().getStatusCode());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将HashMap中的参数组成一个参数字符串，如:name=David&age=13类似的字符串
     */
    private static String buildParamString(Map<String, String> paramMap) {
        // Entries with a null value are skipped, and keys and values are appended as given. For
        // example, {name=David, age=13} gives "name=David&" at i=0, because 0 is not len-1, and
        // then "age=13" at i=1. An empty map gives "".
        StringBuilder sb = new StringBuilder();
        int len = paramMap.size();
        int i = 0;
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            String value = entry.getValue();
            if (value != null) {
                sb.append(entry.getKey()).append("=").append(value);
                if (i != len - 1) {
                    sb.append("&");
                }
                i++;
            }
        }
        return sb.toString();
    }
}
