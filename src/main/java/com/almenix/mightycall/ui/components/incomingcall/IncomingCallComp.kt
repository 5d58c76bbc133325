package com.almenix.mightycall.ui.components.incomingcall

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.f0_2
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.managers.PhoneNumberHelper
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.ui.compose.components.VerificationComposable
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.MightyGray01
import com.almenix.mightycall.util.MixPanelInt

class IncomingCallComp: MixPanelInt {

    override val CATEGORY: String = "UI"

    override val SCREEN: String = "Phone"

    private val app by lazy { MightyCallApplication.getInstance() }

    @OptIn(ExperimentalComposeUiApi::class)
    fun setupUI(activity: FragmentActivity, component: ComposeView) {
        f0_2.b(component, activity)
        // The composition is released only when the lifecycle owning the view tree is destroyed,
        // not when the view detaches, so it survives detach and reattach within the same host.
        component.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

        component.setContent {
            MainTheme {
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
                        // Each value recomposes this column whenever its CallStateManager flow
                        // emits.
                        val currentIncomingCallName by CallStateManager.incomingCallName.collectAsState()
                        val currentIncomingCallPhone by CallStateManager.incomingCallPhone.collectAsState()
                        val currentIncomingCallIntegrations by CallStateManager.incomingCallIntegrations.collectAsState()
                        val currentIncomingCallValidated by CallStateManager.incomingCallValidated.collectAsState()

                        TextHeader()

                        // A blank name (empty or whitespace only) shows the formatted number in
                        // the name slot with no separate phone line. A null name skips this branch
                        // and shows an empty name above the phone line.
                        if (currentIncomingCallName?.isBlank() == true) {
                            TextName(PhoneNumberHelper.formatPhoneNumber(currentIncomingCallPhone?:""), currentIncomingCallIntegrations)
                        }
                        else {
                            TextName(currentIncomingCallName ?: "", currentIncomingCallIntegrations)
                            TextPhone(PhoneNumberHelper.formatPhoneNumber(currentIncomingCallPhone?:""))
                        }

                        // A null value counts as not validated.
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

                        // This is read during composition, so the choice of button set is made
                        // again on each recomposition of this column.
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

        // This sits outside setContent, so it is recorded once per setupUI call, not on every
        // recomposition.
        mixpanelRecord("Page_View_Additional_PhoneCall", "Current_State", "Incoming_Call_Ringing")
    }
}
