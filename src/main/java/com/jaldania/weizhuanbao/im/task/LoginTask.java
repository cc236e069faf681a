/*
 * Logs in on a background thread, sending the user name with an MD5 hash of the password to
 * LoginService. It reports the start and the end of the login through OnLoginListener, which must
 * be set before execute for the start callback to fire.
 */
package com.jaldania.weizhuanbao.im.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.jaldania.weizhuanbao.im.service.LoginService;
import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;
import com.jaldania.weizhuanbao.im.utils.StringUtils;

import java.lang.ref.WeakReference;

public class LoginTask extends AsyncTask<String, Integer, String> {
    /**
     * Held weakly so that a pending login does not keep a closed activity alive.
     */
    private WeakReference<Activity> activityWeakReference;

    boolean isConnectionError = false;
    Exception exception;

    private OnLoginListener mOnLoginListener;

    public LoginTask(Activity activity) {
        activityWeakReference = new WeakReference<Activity>(activity);
    }

    public void setOnLoginListener(OnLoginListener listener) {
        mOnLoginListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // Returned as an empty string when hashing or the login call throws.
        String api_code = "";
        try {
            String user_name = params[0];
            String pwd = StringUtils.getMD5Str(params[1]);
            api_code = LoginService.login(user_name, pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return api_code;
    }

    @Override
    protected void onPreExecute() {
        // Without a listener, a progress message is shown instead, but only while the activity
        // still exists.
        if (mOnLoginListener != null) {
            mOnLoginListener.onLoginStart();
        } else {
            Activity activity = activityWeakReference.get();
            if (activity != null) {
                CommonIntentUtils.displayMsg("登录中...");
            }
        }
    }

    @Override
    protected void onPostExecute(String api_code) {
        super.onPostExecute(api_code);
        // With no listener, the login result is dropped.
        if (mOnLoginListener != null) {
            mOnLoginListener.onLoginEnd(api_code);
        }
    }

    public interface OnLoginListener {
        void onLoginStart();

        void onLoginEnd(String api_code);
    }
}
