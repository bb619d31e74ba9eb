/*
 * Stand-in for ReflectUtils of the maker's utility library org.solbetix.easyutils, which no registry serves.
 * Only the members EasyFeign calls.
 */
package org.solbetix.easyutils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.temporal.Temporal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.util.ClassUtils;

public class ReflectUtils {

    /** Primitives, their wrappers, String, BigDecimal and BigInteger. */
    public static boolean isBaseType(Class<?> clz) {
        return ClassUtils.isPrimitiveOrWrapper(clz) || clz == String.class
                || clz == BigDecimal.class || clz == BigInteger.class;
    }

    /** java.util.Date and its subclasses, and the java.time types. */
    public static boolean isDateType(Class<?> clz) {
        return Date.class.isAssignableFrom(clz) || Temporal.class.isAssignableFrom(clz);
    }

    public static boolean isList(Class<?> clz) {
        return List.class.isAssignableFrom(clz);
    }

    public static boolean isMapType(Class<?> clz) {
        return Map.class.isAssignableFrom(clz);
    }

    public static boolean isCollectionType(Class<?> clz) {
        return Collection.class.isAssignableFrom(clz);
    }

    /** K of a parameterized Map<K, V>. */
    public static Type findMapKeyType(Type mapType) {
        return ((ParameterizedType) mapType).getActualTypeArguments()[0];
    }

    /** V of a parameterized Map<K, V>. */
    public static Type findMapValueType(Type mapType) {
        return ((ParameterizedType) mapType).getActualTypeArguments()[1];
    }
}
