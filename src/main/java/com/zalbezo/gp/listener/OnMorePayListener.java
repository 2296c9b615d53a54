package com.zalbezo.gp.listener;

/**
 * Called by MorePayDialog when the player chooses to continue paying.
 */
public interface OnMorePayListener {
    /**
     * 选择其他支付方式时交给游戏的区服、角色与用户（JSON）
     */
    void onMorePay(String jsonData);
}
