package com.almenix.mightycall.gui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.gui.components.OnCallButtonsListener
import com.almenix.mightycall.gui.components.OnDialerListener
import com.almenix.mightycall.gui.components.OnTUIListener
import com.almenix.mightycall.gui.components.bnumberscomp.OnBNChangedListener
import com.almenix.mightycall.gui.components.dialogs.OnCallMethodDialogListener
import com.almenix.mightycall.gui.components.dialogs.OnFeedbackDialogListener
import com.almenix.mightycall.gui.components.dialogs.OnMixMethodDialogListener
import com.almenix.mightycall.gui.components.numberentry.NumberEntryComp
import com.almenix.mightycall.gui.components.numberentry.OnNumberEntryListener
import com.almenix.mightycall.gui.components.parties.OnPartiesListener
import com.almenix.mightycall.gui.components.parties.Participant
import com.almenix.mightycall.gui.components.parties.PartiesComponent
import com.almenix.mightycall.managers.MixpanelManager
import com.almenix.mightycall.sip.SIPManager
import com.almenix.mightycall.sip.SIPManagerListener
import com.almenix.mightycall.types.SubscriptionInfo
import com.almenix.mightycall.types.User
import com.almenix.mightycall.util.MightyCallUtils

class DialpadFragment2 : BaseFragment(), SIPManagerListener, View.OnTouchListener,
        OnCallButtonsListener, OnDialerListener, OnBNChangedListener, OnNumberEntryListener, OnTUIListener, OnPartiesListener, OnFeedbackDialogListener, OnCallMethodDialogListener, OnMixMethodDialogListener {

    private lateinit var application: MightyCallApplication

    private lateinit var numberEntry: NumberEntryComp
    private lateinit var partiesFirstLine: PartiesComponent
    private lateinit var partiesSecondLine: PartiesComponent
    private var dialedPhone: String? = null
    private var partiesMap: HashMap<String, Participant>? = null

    internal lateinit var sipManager: SIPManager

    internal val mixpanel = MixpanelManager()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity!!.application as MightyCallApplication).sipManager.setListener(this)
    }

    /**
     * Returns false after showing a message when the call is rejected. Returns true when a call,
     * transfer, consult or emergency dial was started, or when the fragment has no activity.
     */
    private fun performCall(phoneNumber: String?): Boolean {
        // Anything shorter than 2 characters is rejected, so the extension lookup below only sees
        // 2 or 3 characters.
        if (phoneNumber == null || phoneNumber.length < 2) {
            MightyCallUtils.showCrouton(activity, getString(R.string.dialed_phone_incorrect_message), 0)
            return false
        }

        // Detached fragment: nothing is dialed, but the result still counts as handled.
        if (activity == null) return true

        val userDialingOption = application.userDialingOption
        val profile = application.user_2
        var bizUser: User? = null
        val subscriptionInfo: SubscriptionInfo?
        val bizUserPhoneNumber: String? = application.userBusinessNumber

        // Emergency numbers skip every other check. ACTION_DIAL opens the system dialer with the
        // number filled in; the user still has to press call.
        if ("911" == phoneNumber || "+1911" == phoneNumber) {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.setData(Uri.parse("tel:911"))
            startActivity(intent)
            return true
        }

        val properties = HashMap<String, String>()
        properties["Category"] = "UI"
        properties["Screen"] = "Phone"
        properties["Current_State"] = getCurrentStateCall()

        // Up to 3 characters is treated as an internal extension and must match a business user.
        if (phoneNumber.length <= 3) {
            bizUser = application.getUsers().findUserByPhone(phoneNumber)
            if (bizUser == null) {
                MightyCallUtils.showCrouton(activity, getString(R.string.dialed_phone_incorrect_message), 0)

                return false
            } else if (bizUser.login.equals(profile.login, true)) {
                MightyCallUtils.showCrouton(activity, getString(R.string.cant_dial_yourself_error), 0)

                properties["Error_Text"] = getString(R.string.cant_dial_yourself_error)
                mixpanel.record("Start_Call_Error", properties)

                return false
            }
        }

        val phoneUtil = MightyCallUtils.getPhoneUtil()

        val phoneCode = phoneUtil.getCountryCodeForRegion(numberEntry.getRegion())

        var countrycode = 0
        var regionCode: String? = null
        var numberToDial: String

        // Only numbers longer than 3 digits are parsed
        if (phoneNumber.length > 3) {

            if (MightyCallUtils.isNumeric(phoneNumber)) {
                try {
                    val tempPhone = phoneNumber
                    // National numbers are read using the region chosen in the number entry.
                    val pNumberTest = phoneUtil.parse(tempPhone, numberEntry.getRegion())
                    var isValidPhone = phoneUtil.isValidNumber(pNumberTest)

                    //Test if the number is not from 000 or similar
                    val start0000 = phoneNumber.indexOf("0000000000", 0, false)
                    if (start0000 != -1) {
                        var i = start0000
                        val length = phoneNumber.length
                        while (i < length) {
                            if (phoneNumber[i] == '0') {
                                isValidPhone = true
                            } else {
                                isValidPhone = false
                                break
                            }
                            i++
                        }
                    }

                    // regionCode holds the international format, or the raw text for non-numeric
                    // input. A null here is the only thing that rejects the number below.
                    if (!isValidPhone) {
                        regionCode = null
                    } else {
                        //If try is success then the number is valid
                        countrycode = pNumberTest.countryCode

                        try {
                            regionCode = phoneUtil.format(
                                    phoneUtil.parse(phoneNumber, numberEntry.getRegion()),
                                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                        } catch (e1: NumberParseException) {
                            regionCode = null
                        }

                    }
                } catch (e: NumberParseException) {
                    //If parsing fails then the number is invalid
                    regionCode = null
                    countrycode = 0
                }

            } else {
                //If the number has not numeric anything on it, then was SMTH like AAA
                regionCode = phoneNumber
            }

            // "99999" always gets through, even when parsing failed or the number is invalid.
            if (regionCode == null && !"99999".equals(phoneNumber, ignoreCase = true)) {
                MightyCallUtils.showCrouton(activity, getString(R.string.dialed_phone_incorrect_message), 0)
                return false
            } else {
                //The 99999 number skips the international check
                if (!"99999".equals(phoneNumber, ignoreCase = true)) {
                    //International calls are rejected unless the profile allows them
                    if (!profile.isIntCallsAllowed && countrycode != profile.countrycode) {
                        val msg = getString(R.string.activity_details_call_int_error_message)
                        callOnError(phoneNumber, msg)

                        properties["Error_Text"] = getString(R.string.activity_details_call_int_error_message)
                        mixpanel.record("Start_Call_Error", properties)

                        return false
                    }
                }

                numberToDial = MightyCallUtils.stripPhoneNumber(phoneNumber)

                // Throws if there is no business number. A short number gets the leading digits of
                // the business number added in front. For example, business "2125551234" and
                // dialed "5559876" give "212" + "5559876".
                if (phoneNumber.length < bizUserPhoneNumber!!.length) {
                    val addLeadingCityCode = application.appendCityCode
                    if (addLeadingCityCode) {
                        numberToDial = bizUserPhoneNumber.substring(0, bizUserPhoneNumber.length - phoneNumber.length) + phoneNumber
                    }
                }
            }
        } else {
            // Extensions are dialed exactly as typed.
            numberToDial = phoneNumber
        }

        // Extensions keep the typed digits as their display name; other numbers are looked up in
        // the contacts.
        var contactName: String = phoneNumber
        if (bizUser == null) {
            contactName = MightyCallUtils.getContactDisplayNameByNumber(context, phoneNumber).name
        }

        partiesFirstLine.setMainCaller(
                contactName,
                phoneNumber,
                MightyCallUtils.getContactAvatar(context, phoneNumber)
        )

        // Duplicate checks look up business users by userGuid and everyone else by the raw number.
        // Both kinds of key share partiesMap.
        if (isTransfer) {  // Transfer call mode
            if (bizUser != null) {
                if (partiesMap != null) {
                    if (partiesMap!!.size > 0) {
                        if (partiesMap!!.keys.contains(bizUser.userGuid)) {
                            MightyCallUtils.showCrouton(activity, getString(R.string.contact_already_added), 0)
                            return false
                        }
                    }
                }
            } else {
                if (partiesMap != null) {
                    if (partiesMap!!.size > 0) {
                        if (partiesMap!!.keys.contains(phoneNumber)) {
                            MightyCallUtils.showCrouton(activity, getString(R.string.contact_already_added), 0)
                            return false
                        }
                    }
                }
            }

            // Transfer and consult send the number as typed, not the stripped or
            // city-code-extended numberToDial.
            sipManager.sendTrasferCommandWithNumber(phoneNumber)

        } else {  // Normal call mode
            if (!isConsult) {
                if (profile.doesUserHaveBNumbers()) {
                    subscriptionInfo = application.subscriptionInfo
                    // A missing subscriptionInfo does not block the call; only one that reports no
                    // subscription does.
                    if (subscriptionInfo != null && !subscriptionInfo.isThereSubscriptionInfo) {
                        MightyCallUtils.showCrouton(activity, getString(R.string.activity_details_call_disabled_error_message))
                        properties["Error_Text"] = getString(R.string.activity_details_call_disabled_error_message)
                        mixpanel.record("Start_Call_Error", properties)
                        return false
                    }

                    // Dialing options are compared as strings. "2" goes through SIP, "0" goes
                    // through the business number, and any other value dials directly.
                    if (userDialingOption.equals("2", ignoreCase = true)) {
                        if (sipManager.isSIPLogined) {
                            if (bizUser != null) {
                                sipManager.callToNumber(bizUser.extention, numberEntry.getNumberEntered())
                                numberToDial = bizUser.extention
                            } else {
                                sipManager.callToNumber(numberToDial, numberEntry.getNumberEntered())
                            }
                            dialedPhone = numberToDial
                        } else {
                            // When SIP is not logged in yet, this asks for a login and retries
                            // exactly once after 7000 ms. It returns true at once, before any call
                            // starts. If the login is still missing at retry time, only an error
                            // event is recorded and nothing is dialed. finalUser and finalPhone
                            // are fixed now, but getNumberEntered() is read again when the retry
                            // runs.
                            sipManager.requestLogin()
                            showProgressDialog(getString(R.string.activity_details_preparing_call), false)
                            val finalUser = bizUser
                            val finalPhone = numberToDial
                            // Retry the SIP call once the login had time to complete
                            Handler().postDelayed({
                                if (sipManager.isSIPLogined) {
                                    if (finalUser != null) {
                                        sipManager.callToNumber(finalUser.extention, numberEntry.getNumberEntered())
                                        dialedPhone = finalUser.extention
                                    } else {
                                        sipManager.callToNumber(finalPhone, numberEntry.getNumberEntered())
                                        dialedPhone = finalPhone
                                    }
                                } else {
                                    mixpanel.record("Start_Call_Error", properties)
                                }
                            }, 7000)
                        }
                        return true
                    } else if (userDialingOption.equals("0", ignoreCase = true)) {
                        // bizUser is only set for 2 or 3 character input, so this calls the user's
                        // first listed phone instead of the extension.
                        if (bizUser != null && (numberToDial.length == 3 || numberToDial.length == 2)) {
                            MightyCallUtils.call(activity, bizUser.phones[0])
                            numberToDial = bizUser.phones[0]
                        } else {
                            val userPhoneNumber = application.userPhoneNumber
                            // Both the user's and the business phone numbers must be set here, or
                            // this throws.
                            callViaBizNumber(numberToDial, userPhoneNumber!!, bizUserPhoneNumber!!)
                        }
                        dialedPhone = numberToDial
                        return true
                    } else {
                        //Any other dialing option calls directly
                        if (bizUser != null && (numberToDial.length == 3 || numberToDial.length == 2)) {
                            MightyCallUtils.call(activity, bizUser.phones[0])
                            numberToDial = bizUser.phones[0]
                        } else {
                            MightyCallUtils.call(activity, numberToDial)
                        }

                        dialedPhone = numberToDial
                        return true
                    }

                } else {
                    MightyCallUtils.showCrouton(activity, getString(R.string.activity_details_call_disabled_error_message))
                    properties["Error_Text"] = getString(R.string.activity_details_call_disabled_error_message)
                    mixpanel.record("Start_Call_Error", properties)
                    return false
                }
            } else {
                var displayName: String

                if (bizUser != null) {

                    // Check check we already added this contact for call...
                    if (partiesMap != null) {
                        if (partiesMap!!.size > 0) {
                            if (partiesMap!!.keys.contains(bizUser.userGuid)) {
                                MightyCallUtils.showCrouton(activity, getString(R.string.contact_already_added), 0)
                                return false
                            }
                        }
                    }

                    displayName = bizUser.fullName
                } else {
                    // Check check we already added this contact for call...
                    if (partiesMap != null) {
                        if (partiesMap!!.size > 0) {
                            if (partiesMap!!.keys.contains(phoneNumber)) {
                                MightyCallUtils.showCrouton(activity, getString(R.string.contact_already_added), 0)
                                return false
                            }
                        }
                    }

                    displayName = contactName
                }

                val participant = Participant()
                participant.name = displayName
                participant.phone = MightyCallUtils.formatPhoneNumber(phoneNumber)
                participant.avatar = MightyCallUtils.getContactAvatar(context, phoneNumber)

                val parties = ArrayList<Participant>()
                parties.add(participant)

                // Replaces whatever was on the second line with this single participant.
                partiesSecondLine.setParties(parties)

                // Consult mode lasts for one dial only. It is cleared before the command is sent,
                // so the next dial is a normal call.
                isConsult = false

                sipManager.sendDialConsultantCommandWithNumber(phoneNumber)
            }
        }

        return true
    }

    /**
     * These flags are shared by every instance of the fragment and outlive any single view. They
     * choose between transfer, consult and normal calling.
     */
    companion object {

        private var isTransfer = false
        private var isConsult = false
    }
}
