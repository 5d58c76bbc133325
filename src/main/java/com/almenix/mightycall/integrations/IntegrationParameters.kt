/*
 * Holds one integration's name and its small and large drawable resource ids.
 */
package com.almenix.mightycall.integrations

data class IntegrationParameters(val name: String,
                                 val smallImage: Int,
                                 val largeImage: Int)
