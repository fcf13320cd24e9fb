package com.jalnevo.qmsdk;

import android.content.Context;

/**
 * First step of the core start: makes the context the SDK keeps for its own files and assets
 * (QMCoreApi.ctx) available in every start mode. A context set earlier by initQMCore or
 * initActivityContext is kept.
 */
public class CommonMethod {

    public static void createInst(Context ctx) {
        if (QMCoreApi.ctx == null) {
            QMCoreApi.ctx = ctx;
        }
    }
}
