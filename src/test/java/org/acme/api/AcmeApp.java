package org.acme.api;

import org.solbetix.easyfeign.core.annotation.EnableEasyFeign;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.stereotype.Service;

/** A service whose @EasyFeign interface lives outside "com", named through basePackage. */
@SpringBootApplication
@EnableEasyFeign(basePackage = "org.acme.api")
public class AcmeApp {

    @Service
    public static class EchoService implements EchoApi {
        public String shout(String text) {
            return text.toUpperCase();
        }
    }
}
