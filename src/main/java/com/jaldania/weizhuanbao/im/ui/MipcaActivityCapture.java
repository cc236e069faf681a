package com.jaldania.weizhuanbao.im.ui;

public class MipcaActivityCapture extends BaseActivity {
}
