/*
 * Parses a JSON string into an instance of the given class using fastjson.
 */
package org.solbetix.easyfeign.core.utils;

import com.alibaba.fastjson.JSONObject;

public class StringConvert {

    public static <T> T convert(String json, Class<T> clz) {
        return JSONObject.parseObject(json, clz);
    }
}
