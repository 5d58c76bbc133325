/*
 * Any implementer exposes a readable and writable integer sortOrder.
 */
package com.almenix.mightycall.ui.dialpad.parties

interface PartiesLine {
    var sortOrder: Int
}
