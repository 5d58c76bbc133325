/*
 * Mutable holder for per-app string settings: app names and package, default API URLs, a sign-up
 * URL, paired production and test values, and three reseller-config URLs. Unlike the JSON-mapped
 * configuration classes it has no key annotations and no defaults, so every field is null until
 * its setter runs, and each getter returns whatever was last set. Nothing here chooses between the
 * debug, test and production variants; callers pick the one they need.
 */
package com.almenix.mightycall.models.models.configuration;

public final class PolicyModel {
    public static final int $stable = 8;
    private String appName;
    private String appPackage;
    private String appShortName;
    private String debugResellersConfigUrl;
    private String defaultMobileApiUrl;
    private String defaultPublicApiAuthUrl;
    private String defaultPublicApiUrl;
    /**
     * Production and test variants are stored side by side; the same pairing holds for the SNS
     * values below.
     */
    private String mixpanelTokenProduction;
    private String mixpanelTokenTest;
    /**
     * One config URL each for debug, test and production is kept, and all three can be set
     * independently.
     */
    private String productionResellersConfigUrl;
    private String signUpUrl;
    private String snsProduction;
    private String snsTest;
    private String testResellersConfigUrl;

    public final String getAppName() {
        return this.appName;
    }

    public final String getAppPackage() {
        return this.appPackage;
    }

    public final String getAppShortName() {
        return this.appShortName;
    }

    public final String getDebugResellersConfigUrl() {
        return this.debugResellersConfigUrl;
    }

    public final String getDefaultMobileApiUrl() {
        return this.defaultMobileApiUrl;
    }

    public final String getDefaultPublicApiAuthUrl() {
        return this.defaultPublicApiAuthUrl;
    }

    public final String getDefaultPublicApiUrl() {
        return this.defaultPublicApiUrl;
    }

    public final String getMixpanelTokenProduction() {
        return this.mixpanelTokenProduction;
    }

    public final String getMixpanelTokenTest() {
        return this.mixpanelTokenTest;
    }

    public final String getProductionResellersConfigUrl() {
        return this.productionResellersConfigUrl;
    }

    public final String getSignUpUrl() {
        return this.signUpUrl;
    }

    public final String getSnsProduction() {
        return this.snsProduction;
    }

    public final String getSnsTest() {
        return this.snsTest;
    }

    public final String getTestResellersConfigUrl() {
        return this.testResellersConfigUrl;
    }

    /**
     * Setters assign without any check, so null or empty strings are accepted and overwrite
     * earlier values.
     */
    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public final void setAppShortName(String appShortName) {
        this.appShortName = appShortName;
    }

    public final void setDebugResellersConfigUrl(String debugResellersConfigUrl) {
        this.debugResellersConfigUrl = debugResellersConfigUrl;
    }

    public final void setDefaultMobileApiUrl(String defaultMobileApiUrl) {
        this.defaultMobileApiUrl = defaultMobileApiUrl;
    }

    public final void setDefaultPublicApiAuthUrl(String defaultPublicApiAuthUrl) {
        this.defaultPublicApiAuthUrl = defaultPublicApiAuthUrl;
    }

    public final void setDefaultPublicApiUrl(String defaultPublicApiUrl) {
        this.defaultPublicApiUrl = defaultPublicApiUrl;
    }

    public final void setMixpanelTokenProduction(String mixpanelTokenProduction) {
        this.mixpanelTokenProduction = mixpanelTokenProduction;
    }

    public final void setMixpanelTokenTest(String mixpanelTokenTest) {
        this.mixpanelTokenTest = mixpanelTokenTest;
    }

    public final void setProductionResellersConfigUrl(String productionResellersConfigUrl) {
        this.productionResellersConfigUrl = productionResellersConfigUrl;
    }

    public final void setSignUpUrl(String signUpUrl) {
        this.signUpUrl = signUpUrl;
    }

    public final void setSnsProduction(String snsProduction) {
        this.snsProduction = snsProduction;
    }

    public final void setSnsTest(String snsTest) {
        this.snsTest = snsTest;
    }

    public final void setTestResellersConfigUrl(String testResellersConfigUrl) {
        this.testResellersConfigUrl = testResellersConfigUrl;
    }
}
