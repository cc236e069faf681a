package com.jaldania.weizhuanbao.im.ui;

import android.webkit.WebView;
import android.widget.TextView;

import com.jaldania.weizhuanbao.im.bean.ClerkInfo;

/**
 * 分享赚钱的笔记页：extra "clerkInfo"，thumb 为标题，url 为笔记地址
 */
public class ShareInfoWebActivity extends OrderWebActivity {

    @Override
    protected void load(TextView title, WebView webView) {
        ClerkInfo clerkInfo = (ClerkInfo) getIntent().getSerializableExtra("clerkInfo");
        title.setText(clerkInfo.getThumb());
        webView.loadUrl(clerkInfo.getUrl());
    }
}
