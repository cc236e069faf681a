package com.jaldania.weizhuanbao.im.ui;

public class StateDetailPageWebActivity extends BaseActivity {
}
