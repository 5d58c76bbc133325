/*
 * Pairs whether hang-up is enabled with the callback run on a hang-up click.
 */
package com.almenix.mightycall.ui.dialpad.parties

class PartiesHangup(val enabled: Boolean, val onClickHangup: () -> Unit)
