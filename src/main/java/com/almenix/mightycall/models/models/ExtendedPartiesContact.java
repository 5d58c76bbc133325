/*
 * Gson-mapped record with a crm string, a fullname, a nested properties object and an
 * integrationEnabledDate kept as the raw string, never parsed here. Getters and setters pass
 * values through unchanged, so any field may be null when its key was missing from the JSON.
 * toString prints the four fields in a fixed order.
 */
package com.almenix.mightycall.models.models;

import com.google.gson.annotations.SerializedName;

public final class ExtendedPartiesContact {
    public static final int $stable = 8;

    @SerializedName("crm")
    private String crm;

    @SerializedName("fullname")
    private String fullname;

    @SerializedName("properties")
    private ExtendedPartiesProperties properties;

    @SerializedName("integrationEnabledDate")
    private String integrationEnabledDate;

    public ExtendedPartiesContact() {
    }

    public final String getCrm() {
        return this.crm;
    }

    public final String getFullname() {
        return this.fullname;
    }

    public final String getIntegrationEnabledDate() {
        return this.integrationEnabledDate;
    }

    public final ExtendedPartiesProperties getProperties() {
        return this.properties;
    }

    public final void setCrm(String crm) {
        this.crm = crm;
    }

    public final void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public final void setIntegrationEnabledDate(String integrationEnabledDate) {
        this.integrationEnabledDate = integrationEnabledDate;
    }

    public final void setProperties(ExtendedPartiesProperties extendedPartiesProperties) {
        this.properties = extendedPartiesProperties;
    }

    /**
     * Produces ExtendedPartiesContact{crm='…', fullname='…', properties=…,
     * integrationEnabledDate='…'}; null fields print as null, and properties appears unquoted
     * through its own toString.
     */
    @Override
    public String toString() {
        String crm = this.crm;
        String fullname = this.fullname;
        ExtendedPartiesProperties extendedPartiesProperties = this.properties;
        String integrationEnabledDate = this.integrationEnabledDate;
        StringBuilder builder = new StringBuilder("ExtendedPartiesContact{crm='");
        builder.append(crm);
        builder.append("', fullname='");
        builder.append(fullname);
        builder.append("', properties=");
        builder.append(extendedPartiesProperties);
        builder.append(", integrationEnabledDate='");
        builder.append(integrationEnabledDate);
        builder.append("'}");
        return builder.toString();
    }
}
