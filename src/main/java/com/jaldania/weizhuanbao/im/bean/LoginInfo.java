/*
 * Plain holder for three login-related strings, each with an unchecked getter and setter; every
 * field stays null until its setter is called.
 */
package com.jaldania.weizhuanbao.im.bean;

public class LoginInfo {

    private String client_ext;
    private String udid;
    private String logoff_msg;

    public String getClient_ext() {
        return client_ext;
    }

    public void setClient_ext(String client_ext) {
        this.client_ext = client_ext;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getLogoff_msg() {
        return logoff_msg;
    }

    public void setLogoff_msg(String logoff_msg) {
        this.logoff_msg = logoff_msg;
    }
}
