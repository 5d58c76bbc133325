/*
 * Writes a Boolean to a Parcel as byte 1 or 0. Reading treats any nonzero byte as true.
 */
package com.almenix.mightycall.util.ext

import android.os.Parcel

fun Parcel.writeBool(value: Boolean) = writeByte(if (value) 1 else 0)

fun Parcel.readBool(): Boolean = readByte().toInt() != 0
