/*
 * Login screen that skips straight to the main screen when a login flag is already saved.
 * Otherwise it checks that both fields are filled and runs LoginTask, whose listener passes the
 * server's JSON to onLoginResult. On success it saves the phone and login flag, refreshes the
 * locally stored followed shops in the background, and opens the main screen.
 */
package com.jaldania.weizhuanbao.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.manager.ShopManager;
import com.jaldania.weizhuanbao.im.service.ContactsService;
import com.jaldania.weizhuanbao.im.task.LoginTask;
import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved login flag skips the form and goes straight to the main screen.
        if (Config.getBoolPreference("is_user_login", false)) {
            IntentUtils.intoMainActivity(this);
            return;
        }
        setContentView(R.layout.activity_login);
        etPhone = (EditText) findViewById(R.id.login_phone);
        etPassword = (EditText) findViewById(R.id.login_password);
        etPhone.setText(Config.getUserPhone());
        findViewById(R.id.login_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the phone is trimmed; the password is sent exactly as typed.
        final String phone = etPhone.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (phone.isEmpty() || password.isEmpty()) {
            CommonIntentUtils.displayMsg("请输入用户名和密码");
            return;
        }
        LoginTask loginTask = new LoginTask(this);
        loginTask.setOnLoginListener(new LoginTask.OnLoginListener() {
            @Override
            public void onLoginStart() {
                CommonIntentUtils.displayMsg("登录中...");
            }

            @Override
            public void onLoginEnd(String api_code) {
                // phone is captured as final so the result handler can save it.
                onLoginResult(phone, api_code);
            }
        });
        loginTask.execute(phone, password);
    }

    private void onLoginResult(final String phone, String api_code) {
        // A null or empty reply means no response came back.
        if (api_code == null || api_code.isEmpty()) {
            CommonIntentUtils.displayMsg("网络异常，请重试!");
            return;
        }
        try {
            JSONObject obj = new JSONObject(api_code);
            if ("success".equals(obj.optString("error"))) {
                Config.saveUserPhone(phone);
                Config.saveUserInfoBooleanValue("is_user_login", true);
                // 关注的店铺存到本机（同 CollectFragment.updateShop），写笔记选择店铺时用
                new BgThread() {
                    @Override
                    public void doTask() {
                        ShopManager.DeleteAllShopByuserPhone(phone);
                        ContactsService.getAllMallInfo(20, 0, 0, 1);
                    }
                }.start();
                IntentUtils.intoMainActivity(this);
            } else {
                // For any other error value, the server's msg is shown.
                CommonIntentUtils.displayMsg(obj.optString("msg"));
            }
        } catch (JSONException e) {
            CommonIntentUtils.displayMsg("网络异常，请重试!");
        }
    }
}
