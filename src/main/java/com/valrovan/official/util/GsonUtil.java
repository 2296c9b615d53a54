package com.valrovan.official.util;

import com.google.gson.ln.Gson;
import com.google.gson.ln.JsonSyntaxException;
import com.valrovan.official.common.Constant;
import com.valrovan.official.exception.HttpAccessException;

public class GsonUtil {
	private Gson mGson = new Gson();

	private GsonUtil() {
	}

	public static GsonUtil getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		public static final GsonUtil INSTANCE = new GsonUtil();
	}

	public <T> T parse(Class<T> clazz, String json) throws HttpAccessException {
		try {
			return mGson.fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			throw new HttpAccessException(-101, Constant.Message.HTTP_JSON_ERROR, null, e);
		}
	}
}
