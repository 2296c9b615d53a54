package com.valrovan.stat.bean;

/**
 * app/getserver 的回复，data 为区服列表
 */
public class ServerBean {
    public int errcode;
    /**
     * data is typed Object, so the element shape of the list is not fixed here; check it before
     * casting.
     */
    public Object data;
}
