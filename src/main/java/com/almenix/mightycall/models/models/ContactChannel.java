/*
 * One channel of a contact as Gson reads it: an optional phone and/or email, a channel id and
 * label strings, kept by Realm inside a Contact's channels list.
 */
package com.almenix.mightycall.models.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ContactChannel extends RealmObject {

    @SerializedName("channelId")
    private String channelId;

    @SerializedName("email")
    private String email;

    @SerializedName("labels")
    private RealmList<String> labels;

    @SerializedName("phone")
    private String phone;

    public ContactChannel() {
    }

    // Builds a phone-only channel; id, email and labels stay null.
    public ContactChannel(String number) {
        this.setPhone(number);
    }

    public String getChannelId() {
        return channelId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

}
