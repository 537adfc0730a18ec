/*
 * Plain holder for a channel's name and type, set and read through setters and getters with no
 * checks on the values.
 */
package com.lordavia.core.channel;

/**
 * 渠道信息：渠道名（如 googleplay、mi）与类型（china、oversea、other）
 */
public class ChannelInfo {
    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
