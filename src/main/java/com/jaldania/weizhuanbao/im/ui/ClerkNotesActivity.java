package com.jaldania.weizhuanbao.im.ui;

public class ClerkNotesActivity extends BaseActivity {
}
