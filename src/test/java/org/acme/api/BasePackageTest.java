/*
 * Boots AcmeApp on port 18482 as service acme and injects the EchoApi proxy. The qualifier is
 * needed because EchoService also implements EchoApi. The call loops back to this process, where
 * EchoService uppercases, so "hi" returns "HI".
 */
package org.acme.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = {
        "server.port=18482",
        "spring.application.name=acme",
        "spring.cloud.discovery.client.simple.instances.acme[0].uri=http://localhost:18482"})
class BasePackageTest {

    @Autowired
    @Qualifier("echoApi")
    private EchoApi echoApi;

    @Test
    void interfaceOutsideComNamedThroughBasePackageIsInjectedAndCalled() {
        assertEquals("HI", echoApi.shout("hi"));
    }
}
