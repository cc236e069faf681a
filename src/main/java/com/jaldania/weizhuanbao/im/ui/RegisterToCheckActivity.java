package com.jaldania.weizhuanbao.im.ui;

public class RegisterToCheckActivity extends BaseActivity {
}
