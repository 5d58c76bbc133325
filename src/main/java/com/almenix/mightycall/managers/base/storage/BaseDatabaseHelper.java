/*
 * Declares the abstract operations a storage helper subclass must supply. These are creating
 * items, reading their status and local path, updating them and removing them by item id, plus
 * removing all items, summing a named property and a clearing step.
 */
package com.almenix.mightycall.managers.base.storage;

import com.almenix.mightycall.preferences.storage.StorageItem;

public abstract class BaseDatabaseHelper {
    public static final int $stable = 0;

    public abstract boolean createItem(String itemId);

    public abstract String getItemLocalPath(String itemId);

    public abstract StorageItem.ItemStatus getItemStatus(String itemId);

    public abstract int getSumOfProperty(String propertyName);

    public abstract void performClearing();

    public abstract boolean removeAllItems();

    public abstract boolean removeItemWith(String itemId);

    public abstract boolean updateItemWith(String itemId, String radioId, StorageItem.ItemStatus status, int value);
}
