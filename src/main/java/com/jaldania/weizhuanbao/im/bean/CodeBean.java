/*
 * Pairs an error string with a mall URL, with plain getters and setters and no logic.
 */
package com.jaldania.weizhuanbao.im.bean;

public class CodeBean {

    private String error;
    private String mallurl;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMallurl() {
        return mallurl;
    }

    public void setMallurl(String mallurl) {
        this.mallurl = mallurl;
    }
}
