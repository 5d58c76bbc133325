package com.almenix.mightycall.constants

/**
 * Every value is fixed when the object loads.
 */
object ConfigurationDefaults {
    const val journalLoadItemCount = 30
    const val journalLoadMoreOffset = 5

    /**
     * Range from 1 to 50 with step 1. The default journalLoadMoreOffset of 5 lies between these
     * bounds.
     */
    val journalLoadMoreOffsetRange: IntRange = 1..50
    const val inAppUpdateRequestDuration: Long = 7
    const val qualityFairRate = 5.0
    const val qualityGoodRate = 2.5
    const val qualityPoorRate = 10.0
    const val unstableAvgPacketLossRate = 2.5
    const val unstableJitterValue = 30
    const val smsMaxCharacters = 2048
    const val mmsMaxAmount = 1001
    const val mmsMaxCharacters = 1000
    const val minutesMaxAmount = 1001
    const val messageMaxFiles = 10
    const val messageIsMmsSupported = false

    /**
     * Extensions are lower case and have no leading dot. There are twenty entries for local
     * numbers.
     */
    val messageAllowFilesLocal: Set<String> = setOf("jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff", "3gp", "mp4", "flv", "mov", "mp3", "wav", "vcf", "vcard", "csv", "txt", "rtf", "pdf", "zip")

    /**
     * Eight entries for toll-free numbers, each of which also appears in the local list.
     */
    val messageAllowFilesTollfree: Set<String> = setOf("jpg", "jpeg", "png", "gif", "bmp", "mp4", "wav", "txt")
    const val isWhatsNewAvailable = true
    const val isWhatsNewSurveyAvailable = false
    const val notificationsDisableActivation = false
    const val notificationsDisableProxy = false
    const val supportIsSupportChatAvailable = false
}
