/*
 * Empty screen class extending BaseActivity, with no behaviour of its own.
 */
package com.jaldania.weizhuanbao.im.ui;

public class CreateNewStateActivity extends BaseActivity {
}
