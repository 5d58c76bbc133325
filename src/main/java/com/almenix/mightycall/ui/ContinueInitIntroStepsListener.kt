package com.almenix.mightycall.ui

/**
 * Defines a Continue Intro Steps Listener to be used for resuming the step process from the ViewModel
 * @param activity the MainActivity associated with the Listener
 */
class ContinueInitIntroStepsListener(private val activity: MainActivity)
    : MainViewModel.IntroStepsListener {

    /**
     * A null step ends the intro sequence and shows the main UI; otherwise that step is processed.
     */
    override fun onNextIntroStep(step: InitStep?) {
        if (step != null)
            activity.processInitStep(step)
        else
            activity.showUI()
    }
}
