package com.velrobex.simpleadapter.adapters;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

/**
 * Lifecycle adapter calling the lifecycle methods of an {@link ItemHolder}.
 */
public class ItemHolder_LifecycleAdapter implements GeneratedAdapter {

    final ItemHolder holder;

    ItemHolder_LifecycleAdapter(ItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        final boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        // ON_START goes to onStart and ON_STOP goes to onStop; onAny calls are ignored. With a
        // logger, its check on the method name decides the call.
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                holder.onStart();
            }
        } else if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onStop", 1)) {
                holder.onStop();
            }
        }
    }
}
