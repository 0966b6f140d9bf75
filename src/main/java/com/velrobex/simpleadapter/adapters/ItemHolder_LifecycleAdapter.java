package com.velrobex.simpleadapter.adapters;

import android.arch.lifecycle.c;
import android.arch.lifecycle.e;
import android.arch.lifecycle.h;
import android.arch.lifecycle.l;

/**
 * Lifecycle adapter calling the lifecycle methods of an {@link ItemHolder}.
 */
public class ItemHolder_LifecycleAdapter implements c {

    final ItemHolder holder;

    ItemHolder_LifecycleAdapter(ItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void a(h owner, e.a_2 event, boolean onAny, l logger) {
        final boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        // ON_START goes to onStart and ON_DESTROY goes to onStop; onAny calls are ignored. With a
        // logger, its check on the method name decides the call.
        if (event == e.a_2.ON_START) {
            if (!hasLogger || logger.a("onStart", 1)) {
                holder.onStart();
            }
        } else if (event == e.a_2.ON_DESTROY) {
            if (!hasLogger || logger.a("onStop", 1)) {
                holder.onStop();
            }
        }
    }
}
