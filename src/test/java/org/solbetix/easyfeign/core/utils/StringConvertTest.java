/*
 * Checks that StringConvert turns JSON text into the requested bean type, filling name and age
 * from the matching keys.
 */
package org.solbetix.easyfeign.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.easyfeign.DemoApp.User;
import org.junit.jupiter.api.Test;

class StringConvertTest {

    @Test
    void readsABeanFromJsonText() {
        User user = StringConvert.convert("{\"name\":\"Ada\",\"age\":36}", User.class);
        assertEquals("Ada", user.getName());
        assertEquals(36, user.getAge());
    }
}
