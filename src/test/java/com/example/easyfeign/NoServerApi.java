/*
 * An empty serverId, which the proxy refuses when ping is called.
 */
package com.example.easyfeign;

import org.solbetix.easyfeign.core.annotation.EasyFeign;

@EasyFeign(serverId = "")
public interface NoServerApi {

    String ping();
}
