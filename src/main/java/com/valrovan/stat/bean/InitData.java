/*
 * Keeps one process-wide InitData. getInstance starts with an empty one whose data is null, and
 * setInstance replaces it.
 */
package com.valrovan.stat.bean;

/**
 * 初始化(app/initialize)与设置区服(app/setserver)的回复；当前实例保存 acshex，之后的上报都带上它
 */
public class InitData {

    private static InitData instance = new InitData();

    public int errcode;
    public Data data;

    public static class Data {
        public String acshex;
    }

    public static InitData getInstance() {
        return instance;
    }

    public static void setInstance(InitData initData) {
        instance = initData;
    }
}
