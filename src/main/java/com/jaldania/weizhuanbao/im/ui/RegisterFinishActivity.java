package com.jaldania.weizhuanbao.im.ui;

public class RegisterFinishActivity extends BaseActivity {
}
