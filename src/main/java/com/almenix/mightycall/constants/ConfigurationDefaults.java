/*
 * Holds fixed default values as static fields of a single-instance class. Ints, doubles and flags
 * are plain constants, while the IntRange and the two extension Sets are objects built when the
 * class loads. Instance getters on INSTANCE return those same three objects, so field and getter
 * always agree.
 */
package com.almenix.mightycall.constants;

import kotlin.collections.SetsKt;

import kotlin.ranges.IntRange;

import java.util.Set;

public final class ConfigurationDefaults {
    public static final int $stable;

    public static final ConfigurationDefaults INSTANCE = new ConfigurationDefaults();
    public static final int journalLoadItemCount = 30;
    /**
     * journalLoadMoreOffsetRange is inclusive at both ends, 1 to 50, so this default of 5 lies
     * inside it.
     */
    public static final int journalLoadMoreOffset = 5;
    public static final IntRange journalLoadMoreOffsetRange;
    public static final long inAppUpdateRequestDuration = 7;
    /**
     * The three quality thresholds are not in size order by field: good 2.5 < fair 5.0 < poor
     * 10.0.
     */
    public static final double qualityFairRate = 5.0d;
    public static final double qualityGoodRate = 2.5d;
    public static final double qualityPoorRate = 10.0d;
    /**
     * unstableAvgPacketLossRate equals qualityGoodRate at 2.5.
     */
    public static final double unstableAvgPacketLossRate = 2.5d;
    public static final int unstableJitterValue = 30;
    public static final int smsMaxCharacters = 2048;
    public static final int mmsMaxAmount = 1001;
    public static final int mmsMaxCharacters = 1000;
    public static final int minutesMaxAmount = 1001;
    public static final int messageMaxFiles = 10;
    public static final boolean messageIsMmsSupported = false;

    /**
     * Entries are lowercase with no leading dot; all eight messageAllowFilesTollfree entries also
     * appear in these 20.
     */
    public static final Set<String> messageAllowFilesLocal = SetsKt.setOf(new String[]{"jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff", "3gp", "mp4", "flv", "mov", "mp3", "wav", "vcf", "vcard", "csv", "txt", "rtf", "pdf", "zip"});

    public static final Set<String> messageAllowFilesTollfree = SetsKt.setOf(new String[]{"jpg", "jpeg", "png", "gif", "bmp", "mp4", "wav", "txt"});
    public static final boolean isWhatsNewAvailable = true;
    public static final boolean isWhatsNewSurveyAvailable = false;
    public static final boolean notificationsDisableActivation = false;
    public static final boolean notificationsDisableProxy = false;
    public static final boolean supportIsSupportChatAvailable = false;

    static {
        journalLoadMoreOffsetRange = new IntRange(1, 50);
        $stable = 8;
    }

    private ConfigurationDefaults() {
    }

    public final IntRange getJournalLoadMoreOffsetRange() {
        return journalLoadMoreOffsetRange;
    }

    public final Set<String> getMessageAllowFilesLocal() {
        return messageAllowFilesLocal;
    }

    public final Set<String> getMessageAllowFilesTollfree() {
        return messageAllowFilesTollfree;
    }
}
