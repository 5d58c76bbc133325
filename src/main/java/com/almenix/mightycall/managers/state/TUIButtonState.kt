/*
 * Mutable enabled, selected and visible flags for one TUI button, defaulting to enabled,
 * unselected and visible, and updated in place.
 */
package com.almenix.mightycall.managers.state

class TUIButtonState(
    var isEnabled: Boolean = true,
    var isSelected: Boolean = false,
    var isVisible: Boolean = true
) {
    override fun toString(): String {
        return "TUIButtonState(isEnabled=$isEnabled, isSelected=$isSelected, isVisible=$isVisible)"
    }


}
