package com.jaldania.weizhuanbao.im.utils;

import com.jaldania.weizhuanbao.im.bean.ShareBean;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    public static List<ShareBean> GetData(int auditStatus, boolean isShop) {
        return new ArrayList<ShareBean>();
    }
}
