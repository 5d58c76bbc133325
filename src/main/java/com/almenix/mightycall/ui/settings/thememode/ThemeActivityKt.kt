/*
 * Draws the theme screen as a top bar above a radio list with one row for each of the view model's
 * theme modes. The selected mode lives in local Compose state, seeded from the view model's
 * theme-mode flow. Tapping a row or its radio button updates that state, passes the mode to the
 * view model, and records an analytics event named after the mode.
 */
package com.almenix.mightycall.ui.settings.thememode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.RadioButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.preferences.DarkMode
import com.almenix.mightycall.ui.compose.components.appbars.TopBar
import com.almenix.mightycall.ui.compose.styles.typographyMain
import com.almenix.mightycall.ui.theme.mightyGray06

@Composable
fun ComposeTheme(viewModel: ThemeViewModel, onButtonClick: () -> Unit) {

    // Only the value present at first composition seeds selectedTheme below, because remember
    // keeps that state through later emissions.
    val themeMode by viewModel.getThemeMode().collectAsState()

    Scaffold(
        topBar = {
            TopBar(stringResource(R.string.theme), onButtonClick)
        }
    ) { paddingValues ->
        Column(modifier = Modifier
            .padding(paddingValues)
            .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {

            Spacer(
                modifier = Modifier
                    .size(16.dp)
            )

            // The order of themeModes sets the order of the rows on screen.
            val themeModes = viewModel.themeModes
            // Holding the selection locally moves the radio mark as soon as it is tapped, without
            // waiting for the view model to emit.
            var selectedTheme by remember { mutableStateOf(themeMode) }
            // The row and its radio button share this handler, so both paths run the same three
            // steps: set the local selection, store the mode, and log it.
            val onChangeMode: (DarkMode) -> Unit = {
                selectedTheme = it
                viewModel.changeThemeMode(it)
                AnalyticsManager.getInstance().record(DarkMode.getName(it.value), "UI", "Settings_Theme")
            }

            Column(
                modifier = Modifier
                    .padding(start = 16.dp, end = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                themeModes.forEach { mode ->
                    val text = DarkMode.getName(mode.value)
                    // selectable with Role.RadioButton makes the whole row one tappable radio
                    // item, and it is selected when its DarkMode equals selectedTheme.
                    Row(modifier = Modifier
                        .selectable(
                            selected = mode == selectedTheme,
                            enabled = true,
                            role = Role.RadioButton,
                            onClick = { onChangeMode(mode) })
                        .padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start) {

                        // The label uses the same DarkMode.getName value as the analytics event,
                        // so the visible text and the event name always match.
                        Text(
                            text,
                            modifier = Modifier
                                .fillMaxWidth(1.0f),
                            style = typographyMain.body2.copy(
                                color = mightyGray06))

                        // This uses the same selected check and handler as the row, so tapping
                        // either one gives the same result.
                        RadioButton(
                            selected = mode == selectedTheme,
                            onClick = { onChangeMode(mode) }
                        )
                    }
                }
            }
        }
    }
}
