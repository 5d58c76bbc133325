/*
 * Holds a fixed registry of three CRM integrations, each paired with small and large drawable ids,
 * and fills it once when the object initializes. Both lookups match the name ignoring case and
 * return null for an unknown name.
 */
package com.almenix.mightycall.integrations

import com.almenix.mightycall.R

object IntegrationConstants {
    const val SALESFORCE_CONTACT = "SalesForce"
    const val HUBSPOT_CONTACT = "HubSpot"
    const val ZOHO_CONTACT = "Zoho"

    val integrations = ArrayList<IntegrationParameters>()

    init {
        integrations.add(IntegrationParameters(HUBSPOT_CONTACT, R.drawable.small_hubspot, R.drawable.large_hubspot))
        integrations.add(IntegrationParameters(SALESFORCE_CONTACT, R.drawable.small_salesforce, R.drawable.large_salesforce))
        integrations.add(IntegrationParameters(ZOHO_CONTACT, R.drawable.small_zoho, R.drawable.large_zoho))
    }

    /**
     * For example, "hubspot" matches HUBSPOT_CONTACT and yields R.drawable.large_hubspot.
     */
    fun getIntegrationImageLarge(name: String): Int? =
            (integrations.find { it.name.equals(name, true) } ?: null)?.largeImage

    fun getIntegrationImageSmall(name: String): Int? =
            (integrations.find { it.name.equals(name, true) } ?: null)?.smallImage

}
