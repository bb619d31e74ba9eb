/*
 * Test application that is at once consumer and provider of UserApi. The proxy sends calls to
 * serverId demo, which the tests map to this same process, and UserApiImpl answers them. User,
 * Page and Color are payload types the round trips must rebuild. BaseApi puts find and all behind
 * a type variable, and RecordingHandler observes the send and receive hooks.
 */
package com.example.easyfeign;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.solbetix.easyfeign.core.annotation.EnableEasyFeign;
import org.solbetix.easyfeign.core.componment.FeignHandler;
import org.solbetix.easyfeign.core.param.FeignRequestParam;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

/** A service that is both provider and consumer of UserApi (serverId "demo"). */
@SpringBootApplication
@EnableEasyFeign
public class DemoApp {

    public enum Color { RED, GREEN }

    /**
     * Carries a Date and an enum so both must survive conversion; the public no-argument
     * constructor is what create(User.class) calls.
     */
    public static class User {
        private String name;
        private int age;
        private Date born;
        private Color color;

        public User() {
        }

        public User(String name, int age) {
            this.name = name;
            this.age = age;
        }

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getAge() { return age; }
        public void setAge(int age) { this.age = age; }
        public Date getBorn() { return born; }
        public void setBorn(Date born) { this.born = born; }
        public Color getColor() { return color; }
        public void setColor(Color color) { this.color = color; }
    }

    /**
     * Generic wrapper; page and pages check that a User nested in List<T> inside Page<T> comes
     * back as a User.
     */
    public static class Page<T> {
        private List<T> content;
        private long total;

        public List<T> getContent() { return content; }
        public void setContent(List<T> content) { this.content = content; }
        public long getTotal() { return total; }
        public void setTotal(long total) { this.total = total; }
    }

    /**
     * UserApi binds T to User, so find and all only get their real return type from that binding.
     */
    public interface BaseApi<T> {
        T find(String name);

        List<T> all();
    }

    @Service
    public static class UserApiImpl implements UserApi {
        public User find(String name) { return new User(name, 7); }
        public List<User> all() { return List.of(new User("a", 1), new User("b", 2)); }
        /**
         * a + b is a long and the cast truncates, so sums outside int range wrap; 2 + 3L gives 5,
         * and a null b throws on unboxing.
         */
        public int add(int a, Long b) { return (int) (a + b); }
        /**
         * Adds 86,400,000 ms, that is 24 hours.
         */
        public Date nextDay(Date day) { return new Date(day.getTime() + 86_400_000L); }
        public LocalDate nextDay(LocalDate day) { return day.plusDays(1); }
        public Color other(Color color) { return color == Color.RED ? Color.GREEN : Color.RED; }
        public List<String> names(List<User> users) {
            List<String> names = new ArrayList<>();
            // Each user must have born set, or getTime throws NullPointerException; "Ada" with
            // born time t gives "Ada" + t.
            for (User user : users) names.add(user.getName() + user.getBorn().getTime());
            return names;
        }
        public Map<String, User> team(Map<String, Integer> ages) {
            // LinkedHashMap keeps the order in which ages iterates.
            Map<String, User> team = new LinkedHashMap<>();
            ages.forEach((name, age) -> team.put(name, new User(name, age)));
            return team;
        }
        public Page<User> page(User user) {
            Page<User> page = new Page<>();
            page.setContent(List.of(user));
            page.setTotal(1);
            return page;
        }
        public List<Page<User>> pages(Page<User> page) { return List.of(page); }
        public int ages(Set<User> users, Map<String, User> team) {
            // Sums ages from both collections: one user aged 36 plus a team member aged 40 gives
            // 76.
            return users.stream().mapToInt(User::getAge).sum() + team.values().stream().mapToInt(User::getAge).sum();
        }
        /**
         * A generic method, so the result type follows the argument rather than a fixed
         * declaration.
         */
        public <T> T echo(T value) { return value; }
        public <T> T create(Class<T> type) {
            try {
                // Needs a public no-argument constructor; without one the reflective error is
                // wrapped in IllegalArgumentException.
                return type.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }
        /**
         * Always throws, so callers can check how a remote exception is passed back.
         */
        public void fail(String message) { throw new IllegalStateException(message); }
    }

    /** Records each call it sees, "send:method" on the caller and "receive:method" on the provider. */
    @Component
    public static class RecordingHandler implements FeignHandler {
        /**
         * Public and mutable so the test can clear and read it directly; entries build up across
         * every call made in the context.
         */
        public final List<String> calls = new ArrayList<>();

        /**
         * Runs on the consumer side; the test expects its entry ahead of the matching receive
         * entry.
         */
        public void sendHandle(Class<?> clazz, Method method, FeignRequestParam param) {
            calls.add("send:" + method.getName());
        }

        public void receiveHandle(FeignRequestParam param) {
            calls.add("receive:" + param.getMethod());
        }
    }
}
