/*
 * Singleton around one Gson instance that turns Gson's JsonParseException into the checked
 * JsonException.
 */
package com.valrovan.stat.util;

import com.google.gson.ln.Gson;
import com.google.gson.ln.JsonParseException;

/**
 * 公有字段名即 JSON 键；空内容解析为 null
 */
public class JsonHelper {

    private final Gson gson = new Gson();

    /**
     * The holder class creates the instance lazily and thread-safely on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        public static final JsonHelper INSTANCE = new JsonHelper();
    }

    public static JsonHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public <T> T fromJson(Class<T> clazz, String json) throws JsonException {
        try {
            // Gson returns null for null or empty input, so callers must check the result.
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            throw new JsonException(e);
        }
    }

    public String toJson(Object object) throws JsonException {
        try {
            return gson.toJson(object);
        } catch (JsonParseException e) {
            throw new JsonException(e);
        }
    }
}
