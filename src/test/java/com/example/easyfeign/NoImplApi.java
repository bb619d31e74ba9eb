package com.example.easyfeign;

import org.solbetix.easyfeign.core.annotation.EasyFeign;

/** Declared, with no implementation in any service. */
@EasyFeign(serverId = "demo")
public interface NoImplApi {

    String ping();
}
