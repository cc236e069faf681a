package com.jaldania.weizhuanbao.im.ui;

public class LoginActivity extends BaseActivity {
}
