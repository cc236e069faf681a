/*
 * Empty FragmentActivity subclass that every activity shown here extends.
 */
package com.jaldania.weizhuanbao.im.ui;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
