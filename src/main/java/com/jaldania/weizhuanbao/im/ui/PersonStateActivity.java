package com.jaldania.weizhuanbao.im.ui;

public class PersonStateActivity extends BaseActivity {
}
