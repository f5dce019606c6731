/*
 * Wraps fastjson parsing and serialization so callers never see an exception: errors are logged
 * through MyLog and each method falls back to a defined value. Lists fall back to an immutable
 * empty list, and objects and arrays fall back to shared empty constants. Typed objects fall back
 * to null, and serialization falls back to the empty object's text.
 */
package com.ixvilia.im.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * json解析工具类
 *
 */
public class JSONUtil {
    private static final String TAG = JSONUtil.class.getSimpleName();

    /**
     * This instance is returned to every caller on parse failure, so it is shared. Adding to it
     * would change what all later fallbacks return.
     */
    public static final JSONObject EMPTY_JSONOBJECT = new JSONObject();

    public static final JSONArray EMPTY_JSONARRAY = new JSONArray();

    /**
     * 将jsonstr 解析成指定的list
     * @param json
     * @param clazz
     * @return
     */
    public static <T> List<T> parseList(String json , Class<T> clazz){
        List<T> result = null;
        if (StringUtil.isBlank(json)) {
            // Collections.emptyList() is immutable, so callers cannot add to a fallback result.
            result = Collections.emptyList();
        } else {
            try {
                result = JSON.parseArray(json, clazz);
            } catch (Exception e) {
                MyLog.e(e.getMessage(), e);
            }
            // Covers both a caught exception and a null result from fastjson.
            if(result == null) {
                result = Collections.emptyList();
            }
        }
        return result;
    }

    /**
     * json串 转体成 实体对象
     * @param json
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> T parse(String json ,Class<T> clazz){
        T result = null;
        if (StringUtil.isBlank(json)) {
            // Unlike parseList, blank or failed input yields null here, so callers must check for
            // null.
            result = null;
        } else {
            try {
                result = JSON.parseObject(json, clazz);
            } catch (Exception e) {
                MyLog.e(e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * json字符串解析成后jsonobject对象
     * @param json  json字符串
     * @return
     */
    public static JSONObject parseObject(String json) {
        JSONObject result = null;
        try {
            result = JSON.parseObject(json);
        } catch (Exception e) {
            MyLog.e(e.getMessage(), e);
        }
        // Any exception or null result, including from null or blank text, yields the shared empty
        // object.
        if(result == null) {
            result = EMPTY_JSONOBJECT;
        }
        return result;
    }

    /**
     * json字符串解析成后json数组
     * @param json json字符串
     * @return
     */
    public static JSONArray parseArray(String json) {
        JSONArray result = null;
        try {
            result = JSON.parseArray(json);
        } catch (Exception e) {
            MyLog.e(e.getMessage(), e);
        }
        if(result == null) {
            result = EMPTY_JSONARRAY;
        }

        return result;
    }

    /**
     * 实体转体成json串
     * @param object
     * @return
     */
    public static String toJSONString(Object object){
        String result = null;
        if(object == null) {
            // Null input and failed serialization both give "{}", the empty object's text.
            result = EMPTY_JSONOBJECT.toJSONString();
        } else {
            try {
                result = JSON.toJSONString(object);
            } catch (Exception e) {
                MyLog.e(e.getMessage(), e);
            }
            if(result == null) {
                result = EMPTY_JSONOBJECT.toJSONString();
            }
        }
        return result;
    }

    /**
     * 判断jsonarray 是否为空
     * @param array
     * @return
     */
    public static boolean isEmpty(JSONArray array){
        // True for null as well as for zero elements.
        return array == null || array.size()<=0;
    }
    /**
     * 判断jsonobject 是否为空
     * @param jsonObject
     * @return
     */
    public static boolean isEmpty(JSONObject jsonObject){
        return jsonObject == null || jsonObject.size()<=0;
    }
}
