/*
 * Integration tests that boot DemoApp on fixed port 18481 and register that URI as the only
 * instance of service demo, so each UserApi proxy call loops back over HTTP into this same JVM.
 * They check typed round trips, remote exceptions, handler hooks and the refusal of an empty
 * serverId. Direct posts to /_feign/invoke go through arg and invoke, which build a
 * FeignRequestParam by hand and read the FeignResponseResult.
 */
package com.example.easyfeign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.security.InvalidParameterException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.example.easyfeign.DemoApp.Color;
import com.example.easyfeign.DemoApp.Page;
import com.example.easyfeign.DemoApp.RecordingHandler;
import com.example.easyfeign.DemoApp.User;
import org.junit.jupiter.api.Test;
import org.solbetix.easyfeign.core.FeignConsumer;
import org.solbetix.easyfeign.core.FeignProvider;
import org.solbetix.easyfeign.core.config.RestTemplateInstance;
import org.solbetix.easyfeign.core.param.FeignRequestParam;
import org.solbetix.easyfeign.core.param.FeignRequestParam.FeignArgParam;
import org.solbetix.easyfeign.core.param.FeignResponseResult;
import org.solbetix.easyfeign.core.proxy.feign.FeignProxyRegister;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.web.client.RestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = {
        "server.port=18481",
        "spring.application.name=demo",
        "spring.cloud.discovery.client.simple.instances.demo[0].uri=http://localhost:18481"})
class EasyFeignTest {

    @Autowired
    private ApplicationContext context;

    // UserApiImpl is also a UserApi bean, so the qualifier picks the proxy.
    @Autowired
    @Qualifier("userApi")
    private UserApi userApi;

    // No bean implements NoImplApi or NoServerApi, so each proxy is the only candidate and needs
    // no qualifier.
    @Autowired
    private NoImplApi noImplApi;

    @Autowired
    private NoServerApi noServerApi;

    @Autowired
    private RecordingHandler handler;

    @Autowired
    private TestRestTemplate rest;

    @Test
    void enableWiresTheParts() {
        for (Class<?> type : List.of(FeignConsumer.class, FeignProvider.class, RestTemplate.class,
                RestTemplateInstance.class, FeignProxyRegister.class)) {
            // getBean by type throws if the bean is missing or ambiguous; the type name labels a
            // null result.
            assertNotNull(context.getBean(type), type.getName());
        }
    }

    @Test
    void eachEasyFeignInterfaceInTheScannedPackageGetsAProxy() {
        assertTrue(Proxy.isProxyClass(userApi.getClass()));
        assertTrue(Proxy.isProxyClass(noImplApi.getClass()));
    }

    @Test
    void callGoesToTheProviderAndComesBackAsTheReturnType() {
        // The provider computes (int) (2 + 3L) = 5, and the result must come back as the declared
        // int.
        assertEquals(5, userApi.add(2, 3L));
    }

    @Test
    void argumentsAndReturnsKeepTheirTypes() {
        Date day = new Date(1_700_000_000_000L);
        // The expected value is day plus 24 hours of milliseconds, so the Date must be rebuilt
        // exactly on both legs.
        assertEquals(new Date(day.getTime() + 86_400_000L), userApi.nextDay(day));
        // The LocalDate overload must be chosen over the Date one, including a month rollover on a
        // leap day.
        assertEquals(LocalDate.of(2024, 3, 1), userApi.nextDay(LocalDate.of(2024, 2, 29)));
        assertEquals(Color.GREEN, userApi.other(Color.RED));

        User ada = new User("Ada", 36);
        ada.setBorn(day);
        ada.setColor(Color.RED);
        // An ArrayList is passed where List is declared, so trueType and methodType differ; born
        // must arrive for names to build "Ada" plus the millis.
        assertEquals(List.of("Ada" + day.getTime()), userApi.names(new ArrayList<>(List.of(ada))));

        Map<String, User> team = userApi.team(Map.of("Bob", 40));
        assertEquals(40, team.get("Bob").getAge());

        Page<User> page = userApi.page(ada);
        assertEquals(1, page.getTotal());
        assertEquals(Color.RED, page.getContent().get(0).getColor());
        assertEquals(day, page.getContent().get(0).getBorn());
        // User inside Page inside List must still be a User with its enum.
        assertEquals(Color.RED, userApi.pages(page).get(0).getContent().get(0).getColor());
        // A set of one user aged 36 plus Bob aged 40 gives 76.
        assertEquals(76, userApi.ages(Set.of(ada), Map.of("Bob", new User("Bob", 40))));

        // Declared with BaseApi's T, so the User binding must be used to rebuild the result.
        assertEquals("Cy", userApi.find("Cy").getName());
        assertEquals("b", userApi.all().get(1).getName());

        assertEquals(36, userApi.echo(ada).getAge());
        // A Class argument is sent and a new User instance comes back.
        assertEquals(User.class, userApi.create(User.class).getClass());
    }

    @Test
    void remoteExceptionIsRethrownAsItsOwnType() {
        // The provider's IllegalStateException reappears on the consumer with its own type and
        // message.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> userApi.fail("boom"));
        assertEquals("boom", e.getMessage());
    }

    @Test
    void handlersSeeEachCallSentAndReceived() {
        // The list is shared by the whole context, so entries from earlier tests are cleared
        // first.
        handler.calls.clear();
        userApi.find("Di");
        // Consumer and provider run in one process, so both hooks write to the same list, send
        // first.
        assertEquals(List.of("send:find", "receive:find"), handler.calls);
    }

    @Test
    void emptyServerIdIsRefused() {
        // Fails at call time, not at injection: the NoServerApi proxy was autowired without error.
        InvalidParameterException e = assertThrows(InvalidParameterException.class, noServerApi::ping);
        assertEquals("必须指定serverId", e.getMessage());
    }

    @Test
    void providerServesAPostedRequest() {
        // Bypasses the proxy and posts straight to the provider with one String argument.
        FeignResponseResult result = invoke(UserApi.class.getName(), "find", arg("Eve", String.class, String.class));
        assertTrue(result.getSuccess());
        // data is read here as a plain Map, so the User shows up as its properties.
        assertEquals("Eve", ((Map<?, ?>) result.getData()).get("name"));
    }

    @Test
    void providerAnswersFailures() {
        // No bean implements NoImplApi, so the provider's failure reaches the proxy caller as a
        // RuntimeException with that message.
        RuntimeException noImpl = assertThrows(RuntimeException.class, noImplApi::ping);
        assertEquals("NoImplApi没有实现", noImpl.getMessage());

        // An empty args list passes valid(), so this failure comes from the method lookup.
        assertFailure("method not found", invoke(UserApi.class.getName(), "missing"));
        // A real class without @EasyFeign is refused by name.
        assertFailure("Not an EasyFeign interface: java.lang.Runnable", invoke(Runnable.class.getName(), "run"));
        // A null method trips valid(), and the failure comes back as success false with that
        // message.
        assertFailure("method must not be empty", invoke(UserApi.class.getName(), null));
        // The second argument claims String where add declares Long, and the reply names the
        // offending type.
        assertFailure("Argument type mismatch: java.lang.String",
                invoke(UserApi.class.getName(), "add", arg(1, Integer.class, int.class), arg("x", String.class, Long.class)));
        // The elements are user maps meant for List<User>, but the element type set below claims
        // String, so the element check refuses them.
        FeignArgParam users = arg(List.of(Map.of("name", "Ada")), ArrayList.class, List.class);
        users.setSingleType(String.class);
        assertFailure("Argument type mismatch: java.lang.String", invoke(UserApi.class.getName(), "names", users));
    }

    // Provider-side failures are reported as success false plus a message.
    private static void assertFailure(String message, FeignResponseResult result) {
        assertFalse(result.getSuccess());
        assertEquals(message, result.getMessage());
    }

    // singleType stays unset unless the caller adds it, as in the names case.
    private static FeignArgParam arg(Object value, Class<?> trueType, Class<?> methodType) {
        FeignArgParam arg = new FeignArgParam();
        arg.setValue(value);
        arg.setTrueType(trueType);
        arg.setMethodType(methodType);
        return arg;
    }

    // TestRestTemplate resolves the relative path against the running server; List.of copies the
    // varargs, gives an empty list for none and rejects null elements.
    private FeignResponseResult invoke(String clz, String method, FeignArgParam... args) {
        FeignRequestParam param = new FeignRequestParam();
        param.setClz(clz);
        param.setMethod(method);
        param.setArgs(List.of(args));
        return rest.postForObject("/_feign/invoke", param, FeignResponseResult.class);
    }
}
