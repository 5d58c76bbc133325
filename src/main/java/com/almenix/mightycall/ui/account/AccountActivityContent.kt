/*
 * Builds an AccountViewModel from the current context, ProfileManager and an AccountRepository
 * over the MobileAPI instance, then shows ComposeAccount with that view model and null for its
 * other two arguments.
 */
package com.almenix.mightycall.ui.account

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.almenix.mightycall.managers.ProfileManager
import com.almenix.mightycall.network.api.MobileAPI
import com.almenix.mightycall.network.repositories.AccountRepository

@Composable
fun AccountActivityContent() {
    val context = LocalContext.current
    val manager = ProfileManager
    val accountRepository = AccountRepository(MobileAPI.getInstance())

    val accountViewModel = AccountViewModel(context, manager, accountRepository)

    ComposeAccount(null, accountViewModel, null)
}
