/*
 * Local GreetingApi implementation; for "Ann", greet, length and letters return "Hello, Ann!", 3
 * and [A, n, n], and length(null) throws.
 */
package com.example.greeting;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class GreetingService implements GreetingApi {

    @Override
    public String greet(String name) {
        return "Hello, " + name + "!";
    }

    @Override
    public int length(String name) {
        return name.length();
    }

    @Override
    public List<String> letters(String name) {
        return List.of(name.split(""));
    }
}
