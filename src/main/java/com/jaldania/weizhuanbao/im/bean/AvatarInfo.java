/*
 * Holds an avatar entry. JSONParser.parseAvatarInfo sets only name, state and url, giving url a
 * fallback when the key is missing, so type, originalName and size keep their defaults unless set
 * elsewhere.
 */
package com.jaldania.weizhuanbao.im.bean;

public class AvatarInfo {

    private String name;
    private String state;
    private String url;
    private String type;
    private String originalName;
    private int size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
