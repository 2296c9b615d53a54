/*
 * Callback base whose empty methods a caller overrides to receive result codes or the server list
 * from stat requests.
 */
package com.valrovan.stat;

public abstract class InterfaceCallback {
	//初始化
	public void initCallback(int errcode){}
	//设置当前区服
	public void setServerCallback(int errcode){}
	//获取区服回调
	public void getServerCallback(Object list){}
	//登陆统计
	public void loginCallback(int errCode){}
    //支付统计
    public void payCallback(int errCode){}
}
