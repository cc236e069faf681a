package com.jaldania.weizhuanbao.im.ui;

public class OrderWebActivity extends BaseActivity {
}
