/*
 * Sends a JSON string by POST to a remote service's /_feign/invoke endpoint and returns the raw
 * response body. The Spring-managed bean receives an injected RestTemplate and, after
 * construction, stores itself in a static field. This lets the static request method reach that
 * template without holding the bean, so request works only after init has run.
 */
package org.solbetix.easyfeign.core.config;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

@Component("restTemplateInstance")
public class RestTemplateInstance {

    @Autowired
    private RestTemplate restTemplate;

    private static RestTemplateInstance instance;

    @PostConstruct
    public void init() {
        // Set once after injection. Until it is set, instance is null and request fails with a
        // NullPointerException.
        instance = this;
    }

    public static String request(String serverId, String params) {
        try {
            HttpHeaders headers = new HttpHeaders();
            MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
            headers.setContentType(type);
            headers.add("Accept", MediaType.APPLICATION_JSON.toString());
            HttpEntity<String> formEntity = new HttpEntity<>(params, headers);
            ResponseEntity<String> responseEntity = instance.restTemplate.postForEntity("http://" + serverId + "/_feign/invoke", formEntity, String.class);
            return responseEntity.getBody();
        } catch (ResourceAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("ResourceAccessException: " + e.getMessage());

        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            throw new RuntimeException("HttpClientErrorException: " + e.getMessage());
        }

    }

}
