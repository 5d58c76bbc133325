/*
 * Gives implementing classes default helpers that send analytics events through AnalyticsManager,
 * stamped with the implementer's CATEGORY and either SCREEN or a given screen name. Overloads
 * without props send mixPanelDefaultProps(); overloads taking props send only those and skip the
 * defaults.
 */
package com.almenix.mightycall.util

import com.almenix.mightycall.managers.AnalyticsManager

interface MixPanelInt {

    val CATEGORY: String
    val SCREEN: String

    /**
     * You can overwrite this method if would like to add some default properties to
     * all mixPanel events triggered in this class.
     */
    fun mixPanelDefaultProps(): HashMap<String, String> {
        return HashMap()
    }

    open fun mixpanelRecord(label: String) {
        AnalyticsManager.getInstance()
            .record(label, CATEGORY, SCREEN, mixPanelDefaultProps())
    }

    open fun mixpanelRecordScreen(label: String, screen: String) {
        AnalyticsManager.getInstance()
            .record(label, CATEGORY, screen, mixPanelDefaultProps())
    }

    open fun mixpanelRecord(label: String, props: Map<String, String>) {
        AnalyticsManager.getInstance()
            .record(label, CATEGORY, SCREEN, props)
    }

    open fun mixpanelRecordScreen(label: String, screen: String, props: Map<String, String>) {
        AnalyticsManager.getInstance()
            .record(label, CATEGORY, screen, props)
    }

    open fun mixpanelRecord(label: String, nameOfArgument: String, argument: String) {
        // Adds one entry to the default map; defaults {a=1} plus ("b", "2") record {a=1, b=2}, and
        // a matching key is overwritten.
        val eventProperties = mixPanelDefaultProps()
        eventProperties.put(nameOfArgument, argument)

        AnalyticsManager.getInstance()
            .record(label, CATEGORY, SCREEN, eventProperties)
    }
}
