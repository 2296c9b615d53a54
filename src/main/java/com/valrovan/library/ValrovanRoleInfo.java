package com.valrovan.library;

/**
 * 游戏角色信息，由渠道的 lnSubmitInfo 接收
 */
public class ValrovanRoleInfo {
}
