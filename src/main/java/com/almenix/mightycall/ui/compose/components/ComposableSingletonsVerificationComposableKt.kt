/*
 * Holds two composable lambdas as singleton values: a padded row pairing LottieVerified with the
 * verification label, and one that only shows VerificationComposable.
 */
package com.almenix.mightycall.ui.compose.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.number_is_verified

object ComposableSingletonsVerificationComposableKt {
  /**
   * The end padding is 8dp against 4dp elsewhere, and the row centres its children vertically so
   * the icon and the text line up.
   */
  internal val verifiedBadge: @Composable () -> Unit = {
      Row(modifier = Modifier.padding(start = 4.dp, top = 4.dp, end = 8.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically, content = {
          LottieVerified()
          Text(stringResource(R.string.business_number_verification), style = number_is_verified)
        })
    }

  internal val verificationComposable: @Composable () -> Unit = {
      VerificationComposable()
    }
}
