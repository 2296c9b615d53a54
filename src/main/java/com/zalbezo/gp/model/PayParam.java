/*
 * Holds one payment order's fields as public strings with getters and setters, and checks that the
 * required fields are present before use. checkParam requires serverId, roleid, sdkuid, product,
 * amount, cpOrderId and googleSku to be non-null and non-blank. cpNotifyUrl and ctext are
 * optional.
 */
package com.zalbezo.gp.model;

import com.zalbezo.gp.utils.LogUtil;

/**
 * 支付参数
 */
public class PayParam {
    public String cpNotifyUrl;
    public String roleid;
    public String sdkuid;
    public String product;
    public String amount;
    public String cpOrderId;
    public String googleSku;
    public String ctext;
    public String serverId;

    /**
     * Starts ctext as an empty string, so getCtext returns non-null unless setCtext(null) is
     * called.
     */
    public PayParam() {
        this.ctext = "";
    }

    public void setCpNotifyUrl(String url) {
        this.cpNotifyUrl = url;
    }

    public String getCpNotifyUrl() {
        return cpNotifyUrl;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getSdkuid() {
        return sdkuid;
    }

    public void setSdkuid(String sdkuid) {
        this.sdkuid = sdkuid;
    }


    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * getCoOrderId and setCoOrderId read and write the cpOrderId field.
     */
    public String getCoOrderId() {
        return cpOrderId;
    }

    public void setCoOrderId(String orderId) {
        this.cpOrderId = orderId;
    }


    public String getGoogleSku() {
        return googleSku;
    }

    public void setGoogleSku(String googleSku) {
        this.googleSku = googleSku;
    }

    public String getCtext() {
        return ctext;
    }

    public void setCtext(String ctext) {
        this.ctext = ctext;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Any single missing field makes the result false. One message is logged, and it does not say
     * which field failed.
     */
    public boolean checkParam() {
        boolean valid = true;
        if (isNullOrEmpty(serverId) || isNullOrEmpty(roleid) || isNullOrEmpty(sdkuid)
                || isNullOrEmpty(product)
                || isNullOrEmpty(amount) || isNullOrEmpty(cpOrderId) || isNullOrEmpty(googleSku)) {
            LogUtil.d("参数不能为null");
            valid = false;
        }
        return valid;
    }

    /**
     * Trims before comparing, so a value of only spaces such as "  " counts as empty.
     */
    public boolean isNullOrEmpty(String s) {
        return null == s || "".equals(s.trim());
    }
}
