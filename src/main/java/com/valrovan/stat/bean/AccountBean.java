package com.valrovan.stat.bean;

/**
 * account/login 与 account/loginserver 的回复
 */
public class AccountBean {
    public int errcode;
    /**
     * data reuses InitData.Data, so it carries acshex. errcode 0 is what LoginCallback treats as
     * logged in.
     */
    public InitData.Data data;
}
