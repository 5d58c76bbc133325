/*
 * Holds one channel of a contact, stored with Realm and read from JSON by Gson: an id, labels, and
 * a phone and/or an email. Contact reads phone and email from a list of these and writes
 * channelId, email and phone in getJSONString.
 */
package com.almenix.mightycall.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

public class ContactChannel extends RealmObject {

    @SerializedName("channelId")
    private String channelId;

    @SerializedName("labels")
    private RealmList<String> labels;

    @SerializedName("phone")
    private String phone;

    @SerializedName("email")
    private String email;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public ContactChannel() {

    }

    public ContactChannel(String phone) {
        this.phone = phone;
    }

    public String getChannelId() {
        return channelId;
    }

    public RealmList<String> getLabels() {
        return labels;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
