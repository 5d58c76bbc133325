/*
 * Supplies the application singleton as a function value, calling
 * MightyCallApplication.getInstance() each time it is invoked.
 */
package com.almenix.mightycall.ui.gallery

import com.almenix.mightycall.MightyCallApplication

object AppSupplier : () -> MightyCallApplication {
    override fun invoke(): MightyCallApplication = MightyCallApplication.getInstance()
}
