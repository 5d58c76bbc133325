/*
 * Shows a full-height modal bottom sheet asking the user to register business numbers for
 * messaging. It contains a title, a notice with bold phrases, a paragraph that links the words
 * local and toll-free to the two given URLs, and a Learn more button. Both ways out go through the
 * single onDismiss callback: closing the sheet sends DISMISS and the button sends LEARN_MORE. The
 * caller decides what each result does, including removing the sheet from composition.
 */
package com.almenix.mightycall.ui.compose.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.ui.compose.components.buttons.MightyButton
import com.almenix.mightycall.ui.theme.MightyBluePrimary
import com.almenix.mightycall.ui.theme.MightyGray01
import com.almenix.mightycall.ui.theme.MightyGray06
import com.almenix.mightycall.ui.theme.Roboto

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TcrBottomSheet(
  urlLocal: String,
  urlTollFree: String,
  onDismiss: (TcrResult) -> Unit
) {
  // skipPartiallyExpanded makes the sheet open straight to full height instead of stopping at a
  // half-expanded state.
  val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
  // Swiping down, tapping the scrim or pressing back all arrive here and are reported as DISMISS.
  ModalBottomSheet(onDismissRequest = {
    onDismiss.invoke(TcrResult.DISMISS)
  }, sheetState = sheetState, containerColor = MightyGray01, dragHandle = {
    BottomSheetDefaults.DragHandle()
  }, content = {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 16.dp), content = {
            Text("Register your business numbers", textAlign = TextAlign.Start, style = MaterialTheme.typography.h6)
            val normal = SpanStyle(color = MightyGray06, fontSize = 16.sp, fontWeight = FontWeight.Normal, fontFamily = Roboto)
            val bold = SpanStyle(color = MightyGray06, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = Roboto)
            Text(buildAnnotatedString {
                // Each withStyle applies its span only to the text appended inside its block, and
                // the pieces join into one sentence.
                withStyle(normal, {
                  append("Starting ")
                })
                withStyle(bold, {
                  append("December 1, 2024")
                })
                withStyle(normal, {
                  append(", messaging on unregistered business numbers ")
                })
                withStyle(bold, {
                  append("will be limited")
                })
                withStyle(normal, {
                  append(" due to the industry regulations.")
                })
            },
                textAlign = TextAlign.Start)
            val linkSpanStyle = SpanStyle(color = MightyBluePrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = Roboto)
            val linkStyle = TextLinkStyles(style = linkSpanStyle, focusedStyle = linkSpanStyle, hoveredStyle = linkSpanStyle, pressedStyle = linkSpanStyle)
            Text(buildAnnotatedString {
                withStyle(normal, {
                  append("Make sure to register your ")
                })
                // LinkAnnotation.Url makes this word tappable and opens the URL through the
                // platform URI handler, so tapping it does not call onDismiss.
                withLink(LinkAnnotation.Url(urlLocal, linkStyle), {
                  append("local")
                })
                withStyle(normal, {
                  append(" and ")
                })
                withLink(LinkAnnotation.Url(urlTollFree, linkStyle), {
                  append("toll-free")
                })
                withStyle(normal, {
                  append(" phone number(s) to avoid interruptions in your messaging.")
                })
            },
                textAlign = TextAlign.Start)
            MightyButton("Learn more", Modifier.fillMaxWidth(), true, onClick = {
              onDismiss.invoke(TcrResult.LEARN_MORE)
            })
            Spacer(Modifier.height(8.dp))
          })
  })
}
