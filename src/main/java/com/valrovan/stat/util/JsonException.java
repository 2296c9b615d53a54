/*
 * Checked wrapper for Gson parse or build errors that keeps the cause.
 */
package com.valrovan.stat.util;

/**
 * JSON 解析或生成失败
 */
public class JsonException extends Exception {

    public JsonException(Throwable cause) {
        super(cause);
    }
}
