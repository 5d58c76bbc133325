/*
 * Builds the report-a-problem screen as a Compose UI driven by a ProblemViewModel's LiveData. The
 * top bar's back action only sets the model's back-pressed flag and leaves navigation to whoever
 * observes it. The body shows a modal spinner while the progress flag is true. Otherwise it shows
 * a multiline text field kept in sync both ways with the model's feedback value, plus a send
 * button that appears only for non-blank text. A preview renders the screen with a null model, so
 * only the scaffold and top bar appear.
 */
package com.almenix.mightycall.ui.problem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.compose.components.appbars.TopBar
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.mightyGray02
import com.almenix.mightycall.ui.theme.mightyGray06

/**
 * The suppression covers the lambda parameter named model inside model?.let, which shadows the
 * function parameter of the same name; the opt-in covers the experimental
 * LocalSoftwareKeyboardController.
 */
@Suppress("NAME_SHADOWING")
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ComposeReportProblem(model: ProblemViewModel?) {
    Scaffold(
        topBar = {
            TopBar(
                stringResource(R.string.report_problem_title),
                {
                    // With a null model, as in the preview, the back action does nothing.
                    model?.setBackPressed(true)
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null model leaves the column empty; null progress is treated like false and shows
            // the form.
            model?.let { model ->
                model.progress.observeAsState().value.let { isProgress ->
                    if (isProgress == true) {
                        // Dismissing the dialog, by back press or outside touch, clears progress
                        // and so switches the screen back to the form. Full-width usage lets the
                        // spinner size itself rather than take the default dialog width.
                        Dialog(
                            onDismissRequest = { model.setProgress(false) },
                            properties = DialogProperties(usePlatformDefaultWidth = false)
                        ) {
                            CircularProgressIndicator()
                        }
                    } else {
                        // A null feedback value is shown as an empty string in the field.
                        val feedback by model.feedback.observeAsState()
                        val focusRequester = FocusRequester()
                        val softwareKeyboardController = LocalSoftwareKeyboardController.current

                        ProvideTextStyle(
                            TextStyle(
                                color = mightyGray06,
                                fontSize = 16.sp
                            )
                        ) {
                            // Each edit goes straight to setFeedback, and the field redraws from
                            // the observed feedback value.
                            TextField(
                                value = feedback ?: "",
                                onValueChange = { str -> model.setFeedback(str) },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp)
                                    .focusRequester(focusRequester)
                                    .onFocusChanged { state ->
                                        if (state.isFocused) softwareKeyboardController?.hide()
                                    },
                                label = { Text(stringResource(R.string.report_problem_hint)) },
                                trailingIcon = {
                                    feedback?.let { str ->
                                        if (str.isNotBlank()) {
                                            // The button appears only when the text has a
                                            // non-whitespace character, so input of just spaces
                                            // shows no send icon. Sending passes the application
                                            // instance to the model.
                                            IconButton(
                                                onClick = {
                                                    model.sendFeedback(MightyCallApplication.getInstance())
                                                }
                                            ) { Icon(Icons.Filled.Send, contentDescription = null) }
                                        }
                                    }
                                },
                                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                                singleLine = false,
                                colors = TextFieldDefaults.textFieldColors(
                                    backgroundColor = mightyGray02,
                                    focusedIndicatorColor = MaterialTheme.colors.surface,
                                    unfocusedIndicatorColor = MaterialTheme.colors.surface
                                ),
                            )
                        }

                        // Keyed on Unit, this requests focus once each time the form branch enters
                        // composition, which includes each return from the progress dialog.
                        // Nothing needs releasing, so onDispose is empty.
                        DisposableEffect(key1 = Unit) {
                            focusRequester.requestFocus()
                            onDispose { }
                        }
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun PreviewReportProblem() {
    // Wraps the screen in the app theme so colors such as MaterialTheme.colors.surface resolve as
    // they do at runtime.
    MainTheme {
        ComposeReportProblem(model = null)
    }
}
