package com.almenix.mightycall.ui.base

import androidx.fragment.app.Fragment

/**
 * The base of the tab fragments (journal, contacts).
 */
open class BaseFragment : Fragment()
