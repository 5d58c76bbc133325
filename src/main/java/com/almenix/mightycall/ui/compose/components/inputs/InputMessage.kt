/*
 * A message composer made of an outlined text field, an attachment menu on its left, a send button
 * on its right and a character counter below. The caller owns the text and the attachment counts:
 * edits, menu picks and sends only go out through callbacks, and the only state kept here is
 * whether the menu is open plus an over-limit flag. The character limit switches between two
 * ConfigurationManager values depending on whether anything is attached. The over-limit flag turns
 * the icons and counter pink, puts the field in its error state and disables send. IconButtonMod
 * and the small icon and badge helpers below draw the clickable, tinted pieces.
 */
package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Indication
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Badge
import androidx.compose.material.ContentAlpha
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalUseFallbackRippleImplementation
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Text
import androidx.compose.material.minimumInteractiveComponentSize
import androidx.compose.material.ripple
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.mightyBluePrimary
import com.almenix.mightycall.ui.theme.mightyGray01
import com.almenix.mightycall.ui.theme.mightyGray06
import com.almenix.mightycall.ui.theme.mightyPink
import com.almenix.mightycall.ui.theme.mightyUnderlinedTextColors
import kotlinx.coroutines.launch

/**
 * Fixed radius of the unbounded ripple drawn by IconButtonMod, so the ripple size does not depend
 * on the box's measured size.
 */
private val RippleRadiusMod = 24.dp

@Composable
fun InputMessage(
    text: String,
    textFrom: String,
    imagesCount: Int,
    filesCount: Int,
    enabled: Boolean,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier,
    onAddImage: () -> Unit,
    onAddFile: () -> Unit,
    onClearAttachments: () -> Unit,
    onTextChanged: (String) -> Unit,
    onSend: (String) -> Unit
) {
    // Used to launch the add and clear callbacks from menu items, so they run in a coroutine after
    // the click handler has already closed the menu.
    val scope = rememberCoroutineScope()
    // Captured during composition because the send click handler runs outside composition and
    // cannot call stringResource there.
    val context = LocalContext.current
    // rememberSaveable keeps the menu's open state across configuration changes.
    var attachExpanded by rememberSaveable { mutableStateOf(false) }
    // Any attachment at all selects the other limit: 0 images and 0 files gives sMSMaxCharacters,
    // while 1 image and 0 files gives mMSMaxCharacters.
    val maxChars = if (imagesCount + filesCount > 0)
        ConfigurationManager.mMSMaxCharacters
    else
        ConfigurationManager.sMSMaxCharacters

    // Recomputed whenever the text or the limit changes
    var sizeError by rememberSaveable(text, maxChars) {
        // The check is strictly greater-than, so a text of exactly maxChars characters is still
        // accepted.
        mutableStateOf(text.length > maxChars)
    }

    Column(modifier = modifier) {
        // Sets the colour of the typed text inside the field to mightyGray06.
        ProvideTextStyle(value = TextStyle(color = mightyGray06)) {
            // The field is controlled by the caller. It always shows the text parameter and only
            // reports edits through onTextChanged, so typing has no visible effect unless the
            // caller passes the new text back.
            OutlinedTextField(
                value = text,
                onValueChange = {
                    sizeError = it.length > maxChars
                    onTextChanged(it)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .semantics { testTag = "inputMessage" },
                enabled = enabled,
                readOnly = false,
                label = { Text(text = stringResource(id = R.string.input_message_hint)) },
                leadingIcon = {
                    Box {
                        // A tap toggles the menu, and a long press clears all attachments straight
                        // away without opening the menu.
                        IconButtonMod(
                            onClick = { attachExpanded = !attachExpanded },
                            onLongClick = { onClearAttachments() }
                        ) {
                            // The attachment icon turns pink while the text is over the limit.
                            IconAttachment(sizeError)
                            // Shows the combined number of images and files, and draws nothing
                            // when that number is zero.
                            AttachmentBadge(imagesCount + filesCount)
                        }
                        // Tapping outside the menu or pressing back closes it through
                        // onDismissRequest.
                        DropdownMenu(
                            expanded = attachExpanded,
                            onDismissRequest = { attachExpanded = false }
                        ) {
                            // Each menu item closes the menu first and then launches its callback.
                            DropdownMenuItem(
                                onClick = {
                                    attachExpanded = false
                                    scope.launch { onAddImage() }
                                }
                            ) {
                                IconImage(sizeError)
                                Text(text = stringResource(id = R.string.input_take_picture))
                            }
                            DropdownMenuItem(
                                onClick = {
                                    attachExpanded = false
                                    scope.launch { onAddFile() }
                                }
                            ) {
                                IconFile(sizeError)
                                Text(text = stringResource(id = R.string.input_select_file))
                            }
                            // The remove option only appears while at least one image or file is
                            // attached.
                            if (imagesCount + filesCount > 0) {
                                DropdownMenuItem(
                                    onClick = {
                                        attachExpanded = false
                                        scope.launch { onClearAttachments() }
                                    }
                                ) {
                                    // Repeats the same total count beside the remove label.
                                    AttachmentBadge(imagesCount + filesCount)
                                    Text(text = stringResource(id = R.string.input_remove_attachments))
                                }
                            }
                        }
                    }
                },
                trailingIcon = {
                    val hasContent = text.isNotBlank() || imagesCount + filesCount > 0
                    IconButtonMod(
                        onClick = {
                            val messageToSend = when {
                                // Non-blank text is always sent as typed. With blank text, any
                                // image sends the camera string, and otherwise any file sends the
                                // file string. For example, text "  " with 2 images and 1 file
                                // sends message_from_camera.
                                text.isNotBlank() -> text
                                imagesCount > 0 -> context.getString(R.string.message_from_camera)
                                filesCount > 0 -> context.getString(R.string.message_file)
                                else -> text
                            }
                            onSend(messageToSend)
                        },
                        onLongClick = {},
                        enabled = enabled && textFrom.isNotEmpty() && !sizeError && hasContent
                    ) {
                        // The button around this icon is enabled only when the field is enabled,
                        // textFrom is non-empty, the text is within the limit, and there is either
                        // non-blank text or an attachment. When disabled, IconButtonMod dims the
                        // icon to ContentAlpha.disabled.
                        Icon(
                            painter = painterResource(id = R.drawable.ic_send_message),
                            contentDescription = null,
                            tint = if (sizeError) mightyPink else mightyBluePrimary
                        )
                    }
                },
                isError = sizeError,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences
                ),
                colors = mightyUnderlinedTextColors(),
            )
        }
        // Shows length against limit. For example, with a limit of 160, 161 characters reads
        // "161/160" in pink.
        Text(
            text = "${text.length}/${maxChars}",
            modifier = Modifier
                .align(Alignment.End)
                .padding(top = 2.dp)
                .semantics { testTag = "inputMessageCounter" },
            style = MaterialTheme.typography.overline.copy(
                color = if (sizeError) mightyPink else mightyBluePrimary,
                fontSize = 12.sp
            ),
        )
    }
}

@Preview
@Composable
fun PreviewInputMessage() {
    MainTheme {
    }
}

/**
 * A Box that is at least the minimum interactive size and handles both tap and long press with the
 * button role. Passing a null interactionSource lets combinedClickable create its own. Because
 * propagateMinConstraints is false, the content keeps its natural size, centred inside the
 * enlarged box.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
@Composable
internal fun IconButtonMod(
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    content: @Composable () -> Unit,
) {
    Box(
        modifier = modifier
            .minimumInteractiveComponentSize()
            .combinedClickable(
                interactionSource = interactionSource,
                indication = rippleOrFallbackImplementationMod(bounded = false, radius = RippleRadiusMod),
                enabled = enabled,
                role = Role.Button,
                onLongClick = onLongClick,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center,
        propagateMinConstraints = false
    ) {
        // When disabled the content alpha is forced to ContentAlpha.disabled; when enabled the
        // alpha inherited from the surrounding tree is passed through unchanged.
        val contentAlpha = if (enabled) {
            LocalContentAlpha.current
        } else {
            ContentAlpha.disabled
        }
        // Only the content lambda sees the overridden alpha; the Box and its ripple are
        // unaffected.
        CompositionLocalProvider(LocalContentAlpha provides contentAlpha) {
            content()
        }
    }
}

/**
 * Returns the older rememberRipple indication when LocalUseFallbackRippleImplementation is true,
 * and the ripple factory otherwise. The Suppress annotation silences the deprecation of the older
 * call.
 */
@OptIn(ExperimentalMaterialApi::class)
@Suppress("DEPRECATION", "DEPRECATION_ERROR")
@Composable
private fun rippleOrFallbackImplementationMod(
    bounded: Boolean = true,
    radius: Dp = Dp.Unspecified,
    color: Color = Color.Unspecified
): Indication {
    return if (LocalUseFallbackRippleImplementation.current) {
        rememberRipple(bounded, radius, color)
    } else {
        ripple(bounded, radius, color)
    }
}

@Composable
internal fun AttachmentBadge(
    attachmentsCount: Int
) {
    // Counts of zero or below render nothing, so callers can pass the total without checking it
    // first.
    if (attachmentsCount > 0) {
        Badge(
            backgroundColor = mightyGray01
        ) {
            Text(
                text = attachmentsCount.toString(),
                style = MaterialTheme.typography.caption.copy(
                    color = mightyGray06,
                    fontSize = 12.sp
                )
            )
        }
    }
}

/**
 * The icon helpers share one tint rule, pink on error and blue otherwise. They pass a null
 * contentDescription, so accessibility services do not announce them.
 */
@Composable
internal fun IconAttachment(isError: Boolean) {
    Icon(
        painter = painterResource(R.drawable.ic_attachment),
        contentDescription = null,
        tint = if (isError) mightyPink else mightyBluePrimary
    )
}

/**
 * Same tint rule as IconAttachment, drawn with the picture drawable for the picture menu item.
 */
@Composable
internal fun IconImage(isError: Boolean) {
    Icon(
        painter = painterResource(R.drawable.picture),
        contentDescription = null,
        tint = if (isError) mightyPink else mightyBluePrimary
    )
}

/**
 * Same tint rule as IconAttachment, drawn with the blank page drawable for the file menu item.
 */
@Composable
internal fun IconFile(isError: Boolean) {
    Icon(
        painter = painterResource(R.drawable.blank_page_1),
        contentDescription = null,
        tint = if (isError) mightyPink else mightyBluePrimary
    )
}
