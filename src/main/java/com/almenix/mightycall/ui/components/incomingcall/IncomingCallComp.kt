/*
 * Renders the incoming-call card into a ComposeView owned by a FragmentActivity, ties the
 * composition to that activity's lifecycle and disposes it when the lifecycle is destroyed.
 * setupUI observes four LiveData values from CallStateManager and picks a name and phone layout
 * from them. It adds a verification row when the call is validated and chooses between
 * call-waiting and first-call buttons from the SIP line state. The internal composables below draw
 * the header, the name with integration icons, and the phone number. A page-view event is recorded
 * once per setupUI call.
 */
package com.almenix.mightycall.ui.components.incomingcall

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.setViewTreeLifecycleOwner
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.integrations.IntegrationConstants
import com.almenix.mightycall.integrations.IntegrationInfo
import com.almenix.mightycall.managers.PhoneNumberHelper
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.ui.compose.components.VerificationComposable
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.MightyGray01
import com.almenix.mightycall.ui.theme.callWaitingCompHeader
import com.almenix.mightycall.ui.theme.callWaitingCompName
import com.almenix.mightycall.ui.theme.callWaitingCompPhone
import com.almenix.mightycall.util.MixPanelInt

class IncomingCallComp: MixPanelInt {

    /**
     * CATEGORY and SCREEN are the values this class supplies to satisfy MixPanelInt.
     */
    override val CATEGORY: String = "UI"

    override val SCREEN: String = "Phone"

    /**
     * Lazy, so the application instance is first fetched during composition at the call-waiting
     * check, not when the object is built.
     */
    private val app by lazy { MightyCallApplication.getInstance() }

    @OptIn(ExperimentalComposeUiApi::class)
    fun setupUI(activity: FragmentActivity, component: ComposeView) {
        // The owner must be set before setContent so the disposal strategy on the next line finds
        // the activity's lifecycle and releases the composition when the activity is destroyed.
        component.setViewTreeLifecycleOwner(activity)
        component.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

        component.setContent {
            MainTheme {
                // testTagsAsResourceId exposes every testTag inside this Surface as a resource id,
                // so UI test tools can find the tags set below.
                Surface(
                    modifier = Modifier
                        .background(MightyGray01)
                        .padding(8.dp)
                        .semantics { testTagsAsResourceId = true },
                    shape = RoundedCornerShape(8.dp),
                    elevation = 2.dp
                ) {
                    Column(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // observeAsState yields null until the LiveData holds a value, so every
                        // branch below must handle null for all four values.
                        val currentIncomingCallName by CallStateManager.incomingCallName.observeAsState()
                        val currentIncomingCallPhone by CallStateManager.incomingCallPhone.observeAsState()
                        val currentIncomingCallIntegrations by CallStateManager.incomingCallIntegrations.observeAsState()
                        val currentIncomingCallValidated by CallStateManager.incomingCallValidated.observeAsState()

                        TextHeader()

                        // Only a non-null blank name takes this branch. For example, name "" shows
                        // the formatted phone in the name row, with icons and no separate phone
                        // line. A null name falls to the else branch and shows an empty name row
                        // plus the phone line.
                        if (currentIncomingCallName?.isBlank() == true) {
                            TextName(PhoneNumberHelper.formatPhoneNumber(currentIncomingCallPhone?:""), currentIncomingCallIntegrations)
                        }
                        else {
                            TextName(currentIncomingCallName ?: "", currentIncomingCallIntegrations)
                            TextPhone(PhoneNumberHelper.formatPhoneNumber(currentIncomingCallPhone?:""))
                        }

                        // Both null (no value yet) and false hide the verification row.
                        if (currentIncomingCallValidated == true) {
                            // Verification section
                            Spacer(Modifier.height(8.dp))
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .semantics { testTag = "verified" },
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                VerificationComposable()
                            }
                        }

                        // Spacer
                        Spacer(Modifier.height(16.dp))

                        // This reads the SIP line state directly instead of through an observed
                        // LiveData like the values above, so it is evaluated again only when this
                        // content recomposes.
                        if (app.sipManager.sipLines.isCallWaitingIncoming()) {
                            IncomingButtonsCallWaiting()
                        } else {
                            IncomingButtonsFirstCall()
                        }

                        // Spacer
                        Spacer(Modifier.height(16.dp))

                    }
                }

            }

        }

        // This runs right after setContent returns, once per setupUI call, and does not repeat on
        // recomposition or state changes.
        mixpanelRecord("Page_View_Additional_PhoneCall", "Current_State", "Incoming_Call_Ringing")
    }
}

@Composable
internal fun TextHeader() {
    // Shows a fixed string resource. The horizontal padding matches the name and phone rows so the
    // three lines align.
    Text(
        text = stringResource(id = R.string.incoming_call_header),
        modifier = Modifier
            .semantics(mergeDescendants = false) {
                testTag = "incoming_call_header"
            }
            .padding(start = 32.dp, top = 16.dp, end = 32.dp),
        style = callWaitingCompHeader
    )
}


@Composable
internal fun TextName(name: String, integrations: IntegrationInfo?) {
    // The outer row fills the width inside 32dp side padding. The name and the icons share that
    // width by weight.
    Row(
        modifier = Modifier
            .semantics(mergeDescendants = false) {
                testTag = "incoming_call_name_container"
            }
            .padding(start = 32.dp, top = 8.dp, end = 32.dp)
            .fillMaxWidth(1f),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The name takes most of the row and is cut to one line with an ellipsis
        Row(
            modifier = Modifier.weight(10f, fill = false),
            verticalAlignment = Alignment.CenterVertically,
        ) {

            // The enclosing weight of 10 against 1 per icon means, with two icons, the name may
            // take up to 10 of 12 shares. Because fill is false, a short name takes only the width
            // it needs, and a long one is cut to one line.
            Text(
                text = name,
                modifier = Modifier.semantics(mergeDescendants = false) {
                    testTag = "incoming_call_name"
                },
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = callWaitingCompName
            )
        }

        // One small icon for each integration that has an image
        if (integrations != null) {

            // Icons follow the map's key order. A key with no small image resource is skipped and
            // takes no space in the row.
            for (integrationName in integrations.integrations.keys) {
                val resourceId = IntegrationConstants.getIntegrationImageSmall(integrationName)
                if (resourceId != null) {
                    Row(
                        modifier = Modifier.weight(1f, fill = false),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(id = resourceId),
                            contentDescription = integrationName,
                            modifier = Modifier
                                .semantics(mergeDescendants = false) {
                                    // The tag is "integration" followed by the key. The same key
                                    // is also the icon's content description.
                                    testTag = "integration$integrationName"
                                }
                                .padding(start = 4.dp, top = 2.dp)
                                .width(24.dp)
                                .height(24.dp),
                            tint = Color.Unspecified
                        )
                    }
                }
            }

        }
    }

}

@Composable
internal fun TextPhone(phone: String) {

    // Used only when the name is non-blank or null. Otherwise the phone number is already shown in
    // the name row.
    Text(
        text = phone,
        modifier = Modifier
            .semantics(mergeDescendants = false) {
                testTag = "incoming_call_phone"
            }
            .padding(start = 32.dp, top = 4.dp, end = 32.dp),
        style = callWaitingCompPhone
    )
}
