package com.zalbezo.gp.permission;

/**
 * 权限申请接口
 */
public interface PermissionBuilder {

    /**
     * 申请结果回调
     */
    interface Callback {
        /**
         * withCallback returns the builder, so the callback is attached before execute() runs.
         */
        void onResult();
    }

    /**
     * 监听权限申请结果
     *
     * @param callback 监听对象
     * @return 权限申请接口
     */
    PermissionBuilder withCallback(Callback callback);

    /**
     * 执行权限申请
     */
    void execute();
}
