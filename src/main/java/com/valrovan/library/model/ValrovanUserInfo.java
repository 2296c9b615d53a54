package com.valrovan.library.model;

/**
 * 登录结果，由渠道交给 LoginCallback
 */
public class ValrovanUserInfo {
}
