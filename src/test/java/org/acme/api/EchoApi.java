/*
 * Contract served by EchoService under serverId acme, the test's application name.
 */
package org.acme.api;

import org.solbetix.easyfeign.core.annotation.EasyFeign;

@EasyFeign(serverId = "acme")
public interface EchoApi {

    String shout(String text);
}
