/*
 * Builds sample SIP call data for use without a live connection. demoSipLine creates one validated
 * line whose only party carries three contacts, each tagged with a different crm value.
 * demoSipLines adds four such lines to a SIPLines and makes the first one active. The set covers
 * lines with and without a photo and one with an empty name.
 */
package com.almenix.mightycall.ui.dialpad.parties

import android.net.Uri
import androidx.core.net.toUri
import com.almenix.mightycall.models.models.ExtendedParties
import com.almenix.mightycall.models.models.ExtendedPartiesContact
import com.almenix.mightycall.models.types.NameEntry
import com.almenix.mightycall.sip.SIPLine
import com.almenix.mightycall.sip.SIPLines

/**
 * The phone argument becomes both fromPhone and the phone of the contact NameEntry.
 */
fun demoSipLine(
    phone: String = "+12025550100",
    name: String = "Jane Roe",
    uri: Uri? = null
): SIPLine {
    val line = SIPLine()
    line.validated = true
    val c = mutableListOf(
        ExtendedPartiesContact().apply { crm = "HubSpot" },
        ExtendedPartiesContact().apply { crm = "SalesForce" },
        ExtendedPartiesContact().apply { crm = "Zoho" },
    )
    val p1 = ExtendedParties().apply { contacts = c }

    line.parties = mutableListOf(p1)
    line.fromPhone = phone
    line.contact = NameEntry(name, true, phone)
    line.contactPhoto = uri
    return line
}

fun demoSipLines(): SIPLines {
    // Each photo URI points to a remote image, so it loads only with network access.
    val uri1 = "https://picsum.photos/128".toUri().buildUpon().build()
    val uri2 = "https://picsum.photos/64".toUri().buildUpon().build()
    val lines = SIPLines()
    lines.lines.add(
        demoSipLine(
            phone = "+12025550101",
            name = "Mary Ann Smith",
            uri = uri1
        )
    )
    // This line has an empty name and no photo.
    lines.lines.add(demoSipLine(phone = "+12025550102", name = ""))
    lines.lines.add(
        demoSipLine(
            phone = "+12025550103",
            name = "Sam Turner",
            uri = uri2
        )
    )
    lines.lines.add(
        demoSipLine(
            phone = "+12025550104",
            name = "Paul Baker",
        )
    )
    // activeLine is the same object as the first entry in the list, not a copy.
    lines.activeLine = lines.lines[0]

    return lines
}
