/*
 * Checks that UpdatableTreeSet reorders elements whose key changes, by comparing the iteration
 * order of keys with expected strings.
 */
package com.velrobex.helpers;

import org.junit.Test;

import java.util.Arrays;
import java.util.Comparator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class UpdatableTreeSetTest {
    private static class Item {
        int key;

        Item(int key) {
            this.key = key;
        }
    }

    private final UpdatableTreeSet<Item> set = new UpdatableTreeSet<>(Comparator.comparingInt((Item i) -> i.key));

    /**
     * Joins the keys in iteration order with single spaces, trimming the trailing one.
     */
    private String keys() {
        StringBuilder keys = new StringBuilder();
        for (Item item : set) {
            keys.append(item.key).append(' ');
        }
        return keys.toString().trim();
    }

    @Test
    public void reinsertMovesAnElementToItsNewKey() {
        Item first = new Item(1);
        set.addAll(Arrays.asList(first, new Item(2), new Item(3)));

        // Key 1 becomes 5, so the element moves from first to last.
        set.reinsert(first, item -> item.key = 5);
        assertEquals("2 3 5", keys());
        // An element that is not in the set gives false and is not added.
        assertFalse(set.reinsert(new Item(9), item -> item.key = 0));
        assertEquals("2 3 5", keys());
    }

    @Test
    public void deferredUpdatesApplyTogether() {
        Item two = new Item(2);
        Item three = new Item(3);
        set.addAll(Arrays.asList(new Item(1), two, three));

        // The keys change while the elements are out of the tree
        set.remove(set.first());
        // Removing key 1 leaves 2 and 3; the two decrements turn them into 1 and 2.
        set.deferUpdate(two, item -> item.key--);
        set.deferUpdate(three, item -> item.key--);
        set.applyPendingUpdates();
        assertEquals("1 2", keys());
    }
}
