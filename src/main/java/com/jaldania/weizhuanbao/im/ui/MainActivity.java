package com.jaldania.weizhuanbao.im.ui;

public class MainActivity extends BaseActivity {
}
