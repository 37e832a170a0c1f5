/*
 * Writes a NorneNoController and a Context straight into a ServerLocationPoller's fields. Each
 * setter replaces whatever value that field held, and both fields must stay visible from this
 * package for the assignments to compile.
 */
package com.norneno.presentation.feature.history.location;

import android.content.Context;

import com.norneno.domain.controller.NorneNoController;

// Field injection for ServerLocationPoller.
public final class ServerLocationPollerBinder {

    public static void setNorneNoController(ServerLocationPoller receiver, NorneNoController norneNoController) {
        receiver.norneNoController = norneNoController;
    }

    public static void setContext(ServerLocationPoller receiver, Context context) {
        receiver.context = context;
    }
}
