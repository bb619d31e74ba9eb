/*
 * A Spring Boot entry point that, once the context is up, sends each command-line argument through
 * the three GreetingApi calls and prints each result, one line per call.
 */
package com.example.greeting;

import org.solbetix.easyfeign.core.annotation.EnableEasyFeign;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Calls GreetingApi through the EasyFeign proxy (bean "greetingApi") once for each argument,
 * then keeps serving POST /_feign/invoke.
 */
@SpringBootApplication
@EnableEasyFeign
public class ExampleApplication implements CommandLineRunner {

    /**
     * The qualifier is needed because GreetingService in this package also implements GreetingApi,
     * so two beans match the type.
     */
    @Autowired
    @Qualifier("greetingApi")
    private GreetingApi greetingApi;

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Override
    public void run(String... args) {
        // With no arguments nothing is called.
        for (String name : args) {
            System.out.println("greet(" + name + ")   = " + greetingApi.greet(name));
            System.out.println("length(" + name + ")  = " + greetingApi.length(name));
            System.out.println("letters(" + name + ") = " + greetingApi.letters(name));
        }
    }
}
