package com.jaldania.weizhuanbao.im.ui;

public class ProductActivity extends BaseActivity {
}
