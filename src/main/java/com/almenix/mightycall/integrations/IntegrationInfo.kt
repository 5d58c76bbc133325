/*
 * Groups the integration contacts found for one phone number, keyed by string, together with a
 * display name.
 */
package com.almenix.mightycall.integrations

import com.almenix.mightycall.models.models.ExtendedPartiesContact

class IntegrationInfo(val phone: String) {
    var name: String = ""
    var integrations: HashMap<String, ExtendedPartiesContact> = HashMap()

    /**
     * Copies the map's values into a new list, in HashMap iteration order.
     */
    fun getIntegrationsList(): List<ExtendedPartiesContact> {
        val result: MutableList<ExtendedPartiesContact> = ArrayList()

        for (key in integrations.keys) {
            integrations[key]?.let { result.add(it) }
        }

        return result
    }
}
