/*
 * Routes lifecycle events to the wrapped BaseAdapter: only ON_DESTROY reaches it, calling
 * onDestroy, which clears the click listener, and calls flagged onAny do nothing.
 */
package com.velrobex.simpleadapter.adapters;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class BaseAdapter_LifecycleAdapter implements GeneratedAdapter {
    final BaseAdapter adapter;

    BaseAdapter_LifecycleAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Without a logger onDestroy always runs; with one, the result of approveCall decides.
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                adapter.onDestroy();
            }
        }
    }
}
