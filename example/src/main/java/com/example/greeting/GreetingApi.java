/*
 * The @EasyFeign contract: three calls whose proxy sends them to serverId greeting-service.
 */
package com.example.greeting;

import java.util.List;

import org.solbetix.easyfeign.core.annotation.EasyFeign;

@EasyFeign(serverId = "greeting-service")
public interface GreetingApi {

    String greet(String name);

    int length(String name);

    List<String> letters(String name);
}
