/*
 * Stand-in for GenericUtils of the maker's utility library org.solbetix.easyutils, which no registry serves.
 * Only the members EasyFeign calls.
 */
package org.solbetix.easyutils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GenericUtils {

    /**
     * The type arguments of the generic interfaces that an interface extends: UserApi extends BaseApi<User> gives [User].
     */
    public static List<Class<?>> findInterfaceGenerics(Class<?> interfaces) {
        List<Class<?>> generics = new ArrayList<>();
        for (Type parent : interfaces.getGenericInterfaces()) {
            if (!(parent instanceof ParameterizedType)) continue;
            for (Type argument : ((ParameterizedType) parent).getActualTypeArguments()) {
                if (argument instanceof ParameterizedType) argument = ((ParameterizedType) argument).getRawType();
                if (argument instanceof Class) generics.add((Class<?>) argument);
            }
        }
        return generics;
    }
}
