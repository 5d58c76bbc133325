package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MightyBluePrimary
import com.almenix.mightycall.ui.theme.MightyGray04
import com.almenix.mightycall.ui.theme.MightyPink

/**
 * The "add another phone" button beside the last phone row.
 */
@Composable
fun AddRowIconButton(onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(painterResource(R.drawable.ic_i_24dp_list_add), contentDescription = "add_row", tint = MightyBluePrimary)
    }
}

/**
 * The clear / delete button of a field; pink while the field holds an error.
 */
@Composable
fun DeleteIconButton(error: Boolean = false, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(painterResource(R.drawable.ic_i_24_close), contentDescription = "delete", tint = if (error) MightyPink else MightyGray04)
    }
}
