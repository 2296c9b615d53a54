/*
 * Holds one shared Gson instance and converts JSON to objects, lists and strings. Every method
 * except parseIfNull(Class, String) turns a Gson syntax error into HttpAccessException with code
 * -101. That method prints the error and returns null instead.
 */
package com.valrovan.sdk.util;

import com.google.gson.ln.Gson;
import com.google.gson.ln.JsonSyntaxException;
import com.google.gson.reflect.ln.TypeToken;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.exception.HttpAccessException;

import java.util.List;

public class GsonUtil {
	private Gson mGson;
	
	private GsonUtil() {
		mGson = new Gson();
	}
	
	public static GsonUtil getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * The holder class is initialized on the first getInstance call, so the Gson is built lazily,
	 * and JVM class initialization runs that creation once even with concurrent callers.
	 */
	private static class SingletonHolder {
		public static final GsonUtil INSTANCE = new GsonUtil();
	}
	
	/**
	 * Returns null both for malformed JSON and whenever Gson itself yields null, for example for a
	 * null or empty input string.
	 */
	public <T> T parseIfNull(Class<T> clazz, String json) {
		T obj = null;
		try {
			obj = mGson.fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	
	public <T> T parse(Class<T> clazz, String json) throws HttpAccessException {
		try {
			return mGson.fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			throw new HttpAccessException(-101, Constant.Message.HTTP_JSON_ERROR, e);
		}
	}
	
	public <T> String parseIfNull(T object) throws HttpAccessException {
		try {
			return mGson.toJson(object);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			throw new HttpAccessException(-101, Constant.Message.HTTP_JSON_ERROR, e);
		}
	}
	
	public <T> String parse(T object) throws HttpAccessException {
		try {
			return mGson.toJson(object);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			throw new HttpAccessException(-101, Constant.Message.HTTP_JSON_ERROR, e);
		}
	}
	
	public <T> List<T> parseList(Class<T> clazz, String json) throws HttpAccessException {
		try {
			// TypeToken.getParameterized builds the runtime type List<clazz>, so elements are
			// built as clazz rather than as generic maps.
			return mGson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			throw new HttpAccessException(-101, Constant.Message.HTTP_JSON_ERROR, e);
		}
	}
	
}
