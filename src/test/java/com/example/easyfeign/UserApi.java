/*
 * The contract DemoApp both serves and calls on serverId demo. It spans primitives, boxed values,
 * dates, an enum, nested generics, an overload, generic methods, a Class argument and a void
 * method that throws; find and all come from BaseApi with T bound to User.
 */
package com.example.easyfeign;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.example.easyfeign.DemoApp.BaseApi;
import com.example.easyfeign.DemoApp.Color;
import com.example.easyfeign.DemoApp.Page;
import com.example.easyfeign.DemoApp.User;
import org.solbetix.easyfeign.core.annotation.EasyFeign;

@EasyFeign(serverId = "demo")
public interface UserApi extends BaseApi<User> {

    int add(int a, Long b);

    Date nextDay(Date day);

    LocalDate nextDay(LocalDate day);

    Color other(Color color);

    List<String> names(List<User> users);

    Map<String, User> team(Map<String, Integer> ages);

    Page<User> page(User user);

    List<Page<User>> pages(Page<User> page);

    int ages(Set<User> users, Map<String, User> team);

    <T> T echo(T value);

    <T> T create(Class<T> type);

    void fail(String message);
}
