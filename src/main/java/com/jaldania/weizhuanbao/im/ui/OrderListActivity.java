package com.jaldania.weizhuanbao.im.ui;

public class OrderListActivity extends BaseActivity {
}
