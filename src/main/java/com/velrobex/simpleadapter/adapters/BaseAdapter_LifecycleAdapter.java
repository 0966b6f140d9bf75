package com.velrobex.simpleadapter.adapters;

import android.arch.lifecycle.c;
import android.arch.lifecycle.e;
import android.arch.lifecycle.h;
import android.arch.lifecycle.l;

public class BaseAdapter_LifecycleAdapter implements c {
    final BaseAdapter adapter;

    BaseAdapter_LifecycleAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void a(h owner, e.a_2 event, boolean onAny, l logger) {
        boolean hasLogger = logger != null;
        // Calls flagged onAny are ignored. Only ON_DESTROY is forwarded, and when a logger is
        // given its check on "onDestroy" decides the call.
        if (onAny) {
            return;
        }
        if (event == e.a_2.ON_DESTROY) {
            if (!hasLogger || logger.a("onDestroy", 1)) {
                adapter.onDestroy();
            }
        }
    }
}
