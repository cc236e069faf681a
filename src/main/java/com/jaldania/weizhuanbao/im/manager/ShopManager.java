package com.jaldania.weizhuanbao.im.manager;

import com.jaldania.weizhuanbao.im.bean.CollectInfo;

import java.util.ArrayList;

public class ShopManager {

    public static void insertIntoShopTable(ArrayList<CollectInfo> list) {
    }

    public static ArrayList<CollectInfo> queryShopByType(String userPhone, String compid) {
        return new ArrayList<CollectInfo>();
    }

    public static int queryShopCount(String userPhone) {
        return 0;
    }

    public static ArrayList<CollectInfo> queryShopByType(String userPhone, String limit, String offset, String order) {
        return new ArrayList<CollectInfo>();
    }

    public static void DeleteAllShopByuserPhone(String userPhone) {
    }

    public static void DeleteShopByMallId(String mallId, String mobile) {
    }

    public static ArrayList<CollectInfo> QueryShopByuserPhone_2(String userPhone) {
        return new ArrayList<CollectInfo>();
    }
}
