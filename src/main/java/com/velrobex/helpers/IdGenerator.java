package com.velrobex.helpers;

import java.security.SecureRandom;

/**
 * Generates ids for profiles and places: a random positive 63 bit number as hex text, which
 * Long.parseLong(id, 16) reads back.
 */
public class IdGenerator {
    private static final SecureRandom random = new SecureRandom();

    public static String generate() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }
}
