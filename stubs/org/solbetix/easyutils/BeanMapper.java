/*
 * Stand-in for BeanMapper of the maker's utility library org.solbetix.easyutils, which no registry serves.
 * Only the members EasyFeign calls; the conversion itself is fastjson's TypeUtils.
 */
package org.solbetix.easyutils;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

public class BeanMapper {

    /**
     * Turns a value that came through JSON (number, string, millis...) into a base type, a date or an enum.
     */
    public static <T> T map(Object value, Class<T> type) {
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }
}
