package com.velrobex.simpleadapter.model;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Abstract base implementation of an {@link Identifiable}.
 * It assigns every element that is created using this class a unique id.
 */
public abstract class AbstractItem<T> implements Identifiable<T> {
    /**
     * One counter is shared by all subclasses, so ids are unique across every item type; the first
     * item gets 0.
     */
    private static AtomicLong idCounter = new AtomicLong();

    private final long itemId;
    private boolean selected;

    public AbstractItem() {
        itemId = idCounter.getAndIncrement();
    }

    /**
     * Creates a copy of the given {@link AbstractItem}
     * sharing its id and selection state.
     *
     * @param other object to copy
     */
    public AbstractItem(AbstractItem other) {
        // The copy keeps the original's id, so getItemId reports both as the same item.
        itemId = other.itemId;
        selected = other.selected;
    }

    /**
     * Indicates whether this item is selected.
     * @return true if selected
     */
    public boolean isSelected() {
        // Subclasses that can be selected override this.
        return false;
    }

    @Override
    public long getItemId() {
        return itemId;
    }
}
