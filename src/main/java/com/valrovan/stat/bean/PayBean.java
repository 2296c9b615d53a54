package com.valrovan.stat.bean;

/**
 * pay/process 的回复
 */
public class PayBean {
    /**
     * Only errcode is read from the reply; it is passed to payCallback unchanged.
     */
    public int errcode;
}
