/*
 * Static helpers that hand collaborators to an App by writing its fields directly, replacing any
 * earlier value.
 */
package com.norneno.domain;

import com.norneno.data.ws.services.UpdateDataService;
import com.norneno.domain.managers.DomainCore;

public final class AppWiring {

    public static void bindDomainCore(App app, DomainCore domainCore) {
        // The DomainCore is stored in the changeVersionManager field.
        app.changeVersionManager = domainCore;
    }

    public static void bindWsService(App app, UpdateDataService updateDataService) {
        app.updateDataService = updateDataService;
    }
}
