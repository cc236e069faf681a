/*
 * Turns the prepay fields of a WxPayBean into a WeChat PayReq and sends it through the WeChat open
 * SDK, using the bean's app id both to create and to register the API. When WeChat is not
 * installed it shows a message and sends nothing.
 */
package com.jaldania.weizhuanbao.wxapi;

import android.app.Activity;

import com.jaldania.weizhuanbao.im.bean.WxPayBean;
import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxUtils {

    private Activity activity;

    public WxUtils(Activity activity) {
        this.activity = activity;
    }

    /** 页面给出的预支付参数交给微信支付 */
    public void genPayReq(WxPayBean bean) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, bean.getAppid());
        if (!api.isWXAppInstalled()) {
            CommonIntentUtils.displayMsg("您还没有安装微信");
            return;
        }
        // The app is registered under the same app id before the request is sent.
        api.registerApp(bean.getAppid());
        PayReq req = new PayReq();
        // All fields, sign included, are copied unchanged from the bean, so they must already
        // match the values the server signed.
        req.appId = bean.getAppid();
        req.partnerId = bean.getPartnerid();
        req.prepayId = bean.getPrepayid();
        req.packageValue = bean.getPackageValue();
        req.nonceStr = bean.getNoncestr();
        req.timeStamp = bean.getTimestamp();
        req.sign = bean.getSign();
        api.sendReq(req);
    }
}
