/*
 * Contract for a line that exposes a readable and writable integer sort order.
 */
package com.almenix.mightycall.ui.dialpad.parties;

public interface PartiesLine {
    void setSortOrder(int sortOrder);
    int getSortOrder();
}
