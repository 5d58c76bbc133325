/*
 * Callback for bottom menu clicks, carrying either a Router.MCFragments item or a Boolean.
 */
package com.almenix.mightycall.gui.components

import com.almenix.mightycall.routing.Router

interface OnBottomMenuListener {

    fun onBottomMenuItemClicked(item: Router.MCFragments)
    fun onBottomMenuItemClicked(menu: Boolean)
}
