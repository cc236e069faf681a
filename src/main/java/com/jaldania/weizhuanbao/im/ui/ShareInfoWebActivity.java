package com.jaldania.weizhuanbao.im.ui;

public class ShareInfoWebActivity extends BaseActivity {
}
