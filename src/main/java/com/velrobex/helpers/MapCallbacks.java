package com.velrobex.helpers;

/**
 * Bundles the four listed interfaces so one implementer can be passed for each.
 */
public interface MapCallbacks extends com.google.android.gms.maps.c.a_2,
        com.google.android.gms.maps.c.b,
        com.google.android.gms.maps.c.c_2,
        com.google.android.gms.maps.e {
}
