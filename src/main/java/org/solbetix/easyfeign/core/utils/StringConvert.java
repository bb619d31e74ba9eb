package org.solbetix.easyfeign.core.utils;

public class StringConvert {

    public static <T> T convert(String json, Class<T> clz) {
        return null;
    }
}
