/*
 * Builds the list of share targets shown to the user, pairing each name with a system icon by
 * index.
 */
package com.jaldania.weizhuanbao.im.utils;

import com.jaldania.weizhuanbao.im.bean.ShareBean;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    /**
     * NAMES and ICONS must keep the same length and order, since GetData reads both with one
     * index.
     */
    private static final String[] NAMES = {"微信", "朋友圈", "QQ", "新浪微博", "腾讯微博", "短信", "邮箱", "复制链接"};
    private static final int[] ICONS = {android.R.drawable.sym_action_chat, android.R.drawable.ic_menu_gallery,
            android.R.drawable.sym_action_chat, android.R.drawable.ic_menu_share, android.R.drawable.ic_menu_share,
            android.R.drawable.ic_dialog_email, android.R.drawable.sym_action_email, android.R.drawable.ic_menu_edit};

    /** 店铺或审核通过（auditStatus 1）的笔记可分享到各平台，其余笔记只能复制链接 */
    public static List<ShareBean> GetData(int auditStatus, boolean isShop) {
        List<ShareBean> list = new ArrayList<ShareBean>();
        // Starting at the last index yields only the final entry, copy link: auditStatus 0 on a
        // note that is not a shop gives a one-item list, while a shop or auditStatus 1 gives all
        // eight.
        for (int i = isShop || auditStatus == 1 ? 0 : NAMES.length - 1; i < NAMES.length; i++) {
            ShareBean bean = new ShareBean();
            bean.setName(NAMES[i]);
            bean.setIcon(ICONS[i]);
            list.add(bean);
        }
        return list;
    }
}
