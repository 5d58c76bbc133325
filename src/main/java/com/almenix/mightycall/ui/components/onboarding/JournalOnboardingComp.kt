/*
 * Shows a multi-step onboarding overlay for the journal screen as a view that hides itself when
 * done. A caller calls start(), which makes the view visible, resets to the first step and runs
 * that step's entrance animations through updateScreen. The next button advances the shared step
 * counter and replays updateScreen until the counter leaves the steps range; then the view hides
 * itself. The close button hides the view at any time, and both exits, plus each start() call,
 * send an analytics event tagged with the same screen and category strings.
 */
package com.almenix.mightycall.ui.components.onboarding

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.util.ext.convertDpToPixel

@Suppress("MemberVisibilityCanBePrivate", "unused")
class JournalOnboardingComp @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Screen and category tags passed with every analytics record call made by this view.
     */
    private val SCREEN = "Journal_Onboarding"
    private val CATEGORY = "UI"

    /**
     * Valid step numbers; the view is finished as soon as step falls outside this range, and its
     * last value decides when the button shows the done text.
     */
    private var steps = 1..4
    /**
     * Current step, shared by the click listener, start() and updateScreen; start() resets it only
     * when the view was not already visible.
     */
    private var step = 1

    private var closeButton: ImageButton? = null
    private var nextButton: Button? = null
    /**
     * Button text read from the layout at inflation, kept so updateScreen can restore it after the
     * last step swapped in the done string.
     */
    private var nextLabel: CharSequence? = null

    /**
     * Increments first, then checks the range, so with the default 1..4, pressing next on step 4
     * makes step 5, which records Done and hides the view without rendering anything.
     */
    private val onNextClicked = View.OnClickListener {

        // Step Changer
        step += 1
        if(step !in steps) { // DONE
            AnalyticsManager.getInstance().record("Done", CATEGORY, SCREEN)
            finish()
            return@OnClickListener
        } else {
            updateScreen()
        }
    }

    /**
     * Leaves the flow at any step; step is not reset here, start() does that when the view is
     * shown again.
     */
    private val onCloseClicked = View.OnClickListener {
        AnalyticsManager.getInstance().record("Close", CATEGORY, SCREEN)
        finish()
    }

    /**
     * Runs in the constructor, so the layout and listeners exist before any caller can invoke
     * start().
     */
    init {
        init(context)
    }

    private fun init(context: Context) {
        // Inflates with this view as the root, so the findViewById calls below and in updateScreen
        // search this view's own children.
        inflate(context, R.layout.comp_journal_onboarding, this)
        initUI()
    }

    /**
     * Must run after inflation; nextLabel is captured here before any step can overwrite the
     * button text.
     */
    private fun initUI() {
        closeButton = findViewById(R.id.journal_onboarding_close)
        nextButton = findViewById(R.id.journal_onboarding_next)
        nextLabel = nextButton?.text

        closeButton?.setOnClickListener(onCloseClicked)
        nextButton?.setOnClickListener(onNextClicked)
    }

    /**
     * Renders the current step: hides all four step containers, sets the button text, then shows
     * the one container matching step and starts its animators. There are branches only for steps
     * 1 to 4. All animators in a branch start in the same call, and their startDelay values alone
     * set the sequence.
     */
    private fun updateScreen() {

        // reset animations
        findViewById<View>(R.id.journal_onboarding_step_one).visibility = INVISIBLE
        findViewById<View>(R.id.journal_onboarding_step_two).visibility = INVISIBLE
        findViewById<View>(R.id.journal_onboarding_step_three).visibility = INVISIBLE
        findViewById<View>(R.id.journal_onboarding_step_four).visibility = INVISIBLE

        // Update Button
        if(step == steps.last) {
            // Reached when step equals the range's last value, 4 by default or whatever setMaxStep
            // set.
            nextButton?.text = context.getString(R.string.journal_step_done)
        } else {
            nextButton?.text = nextLabel
        }

        // VVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVV ALL ANIMATIONS BELOW VVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVV

        // INTRO
        if(step == 1) {
            // Step one timeline: both statements fade in from 500 to 1100 ms; statement one rises
            // 100 units from 500 to 1500 ms and statement two rises 300 units from 700 to 1500 ms;
            // statement one then nudges to -120 from 2000 to 2500 ms and back to -100 from 2600 to
            // 3100 ms.
            findViewById<View>(R.id.journal_onboarding_step_one).visibility = VISIBLE

            // animate fade of statements one and two
            val statementOne = findViewById<View>(R.id.statement_one)
            val statementTwo = findViewById<View>(R.id.statement_two)
            // Alpha runs 0 to 1 despite the name, so both statements fade in.
            val fadeOutAnimator = ValueAnimator.ofFloat(0f, 1f)
            fadeOutAnimator.duration = 600
            fadeOutAnimator.startDelay = 500
            fadeOutAnimator.addUpdateListener {
                statementOne?.alpha = it.animatedValue as Float
                statementTwo?.alpha = it.animatedValue as Float
            }
            fadeOutAnimator.start()

            // animate slide of statement one
            val slideOutAnimator = ValueAnimator.ofFloat(0f, -100f)
            // Animated values are passed through convertDpToPixel with the display metrics before
            // they become translations, so -100 here is not used directly as pixels.
            slideOutAnimator.duration = 1000
            slideOutAnimator.startDelay = 500
            slideOutAnimator.addUpdateListener {
                val f = (it.animatedValue as Float).convertDpToPixel(resources.displayMetrics).toFloat()
                statementOne?.translationY = f
            }
            slideOutAnimator.start()

            // slide of statement two
            val statement2slideOutAnimator = ValueAnimator.ofFloat(0f, -300f)
            statement2slideOutAnimator.duration = 800
            statement2slideOutAnimator.startDelay = 700
            statement2slideOutAnimator.addUpdateListener {
                val f = (it.animatedValue as Float).convertDpToPixel(resources.displayMetrics).toFloat()
                statementTwo?.translationY = f
            }
            statement2slideOutAnimator.start()

            // animate slide of statement one further
            val one2slideOutAnimator = ValueAnimator.ofFloat(-100f, -120f)
            // Starts at -100, where the earlier slide ends at 1500 ms, so statement one continues
            // from its resting spot without a jump.
            one2slideOutAnimator.duration = 500
            one2slideOutAnimator.startDelay = 2000
            one2slideOutAnimator.addUpdateListener {
                val f = (it.animatedValue as Float).convertDpToPixel(resources.displayMetrics).toFloat()
                statementOne?.translationY = f
            }
            one2slideOutAnimator.start()

            // animate slide of statement one back
            val two2slideOutAnimator = ValueAnimator.ofFloat(-120f, -100f)
            // Starts at 2600 ms, after the 2000 to 2500 ms nudge ends, so the two animators never
            // write translationY together.
            two2slideOutAnimator.duration = 500
            two2slideOutAnimator.startDelay = 2600
            two2slideOutAnimator.addUpdateListener {
                val f = (it.animatedValue as Float).convertDpToPixel(resources.displayMetrics).toFloat()
                statementOne?.translationY = f
            }
            two2slideOutAnimator.start()
        }

        // STEP TWO
        else if(step == 2) {
            // Step two timeline: the texts fade in and slide during the first 800 ms; the image
            // slides right from 1500 to 1900 ms, swings from 130 to -130 from 2500 to 3300 ms, and
            // returns to 0 from 4000 to 4400 ms.
            findViewById<View>(R.id.journal_onboarding_step_two).visibility = VISIBLE

            val image = findViewById<ImageView>(R.id.do_hold_up)
            val doText = findViewById<View>(R.id.do_text)
            val dontText = findViewById<View>(R.id.dont_text)

            // Statements Appear at Once
            val doHoldUpAnimator = ValueAnimator.ofFloat(0f, 1f)
            // No start delay, so the step two texts begin fading the moment the step is shown.
            doHoldUpAnimator.duration = 600
            doHoldUpAnimator.addUpdateListener {
                doText?.alpha = it.animatedValue as Float
                dontText?.alpha = it.animatedValue as Float
            }
            doHoldUpAnimator.start()

            // Statements
            // slide of statement one
            val slideOutAnimator = ValueAnimator.ofFloat(0f, -100f)
            slideOutAnimator.duration = 800
            slideOutAnimator.addUpdateListener {
                val f = (it.animatedValue as Float).convertDpToPixel(resources.displayMetrics).toFloat()
                doText?.translationY = f
            }
            slideOutAnimator.start()

            // animate slide of statement two
            val statement2slideOutAnimator = ValueAnimator.ofFloat(0f, -300f)
            statement2slideOutAnimator.duration = 600
            statement2slideOutAnimator.startDelay = 200
            statement2slideOutAnimator.addUpdateListener {
                val f = (it.animatedValue as Float).convertDpToPixel(resources.displayMetrics).toFloat()
                dontText?.translationY = f
            }
            statement2slideOutAnimator.start()

            // Image
            // slide in x
            val imageSlideInAnimator = ValueAnimator.ofFloat(0f, 130f)
            // Each image animator starts at the value where the previous one ends, 0 to 130 to
            // -130 to 0, so translationX moves without jumps.
            imageSlideInAnimator.duration = 400
            imageSlideInAnimator.startDelay = 1500
            imageSlideInAnimator.addUpdateListener {
                val f = (it.animatedValue as Float).convertDpToPixel(resources.displayMetrics).toFloat()
                image?.translationX = f
            }
            imageSlideInAnimator.start()

            // Shake
            val shakeAnimator = ValueAnimator.ofFloat(130f, -130f)
            // Starts 600 ms after the slide-in finishes at 1900 ms, leaving the image at rest at
            // 130 in between.
            shakeAnimator.duration = 800
            shakeAnimator.startDelay = 2500
            shakeAnimator.addUpdateListener {
                val f = (it.animatedValue as Float).convertDpToPixel(resources.displayMetrics).toFloat()
                image?.translationX = f
            }
            shakeAnimator.start()

            // Slide back
            val backAnimator = ValueAnimator.ofFloat(-130f, 0f)
            // Ends at 0, so the image finishes this step at its layout position.
            backAnimator.duration = 400
            backAnimator.startDelay = 4000
            backAnimator.addUpdateListener {
                val f = (it.animatedValue as Float).convertDpToPixel(resources.displayMetrics).toFloat()
                image?.translationX = f
            }
            backAnimator.start()
        }

        // STEP THREE
        else if(step == 3) {
            // Step three reuses the step two text motion, fading the image in alongside the two
            // texts but not moving it.
            findViewById<View>(R.id.journal_onboarding_step_three).visibility = VISIBLE

            val image = findViewById<ImageView>(R.id.deaf_aid)
            val dontText = findViewById<View>(R.id.read_over_noise)
            val doText = findViewById<View>(R.id.read_lips)

            // Statements and Image Appear at Once
            val doHoldUpAnimator = ValueAnimator.ofFloat(0f, 1f)
            // A single listener drives all three alphas, so the texts and image always share one
            // opacity.
            doHoldUpAnimator.duration = 600
            doHoldUpAnimator.addUpdateListener {
                doText?.alpha = it.animatedValue as Float
                dontText?.alpha = it.animatedValue as Float
                image?.alpha = it.animatedValue as Float
            }
            doHoldUpAnimator.start()

            // Statements
            // slide of statement one
            val slideOutAnimator = ValueAnimator.ofFloat(0f, -100f)
            slideOutAnimator.duration = 800
            slideOutAnimator.addUpdateListener {
                val f = (it.animatedValue as Float).convertDpToPixel(resources.displayMetrics).toFloat()
                doText?.translationY = f
            }
            slideOutAnimator.start()

            // animate slide of statement two
            val statement2slideOutAnimator = ValueAnimator.ofFloat(0f, -300f)
            statement2slideOutAnimator.duration = 600
            statement2slideOutAnimator.startDelay = 200
            statement2slideOutAnimator.addUpdateListener {
                val f = (it.animatedValue as Float).convertDpToPixel(resources.displayMetrics).toFloat()
                dontText?.translationY = f
            }
            statement2slideOutAnimator.start()
        }

        // STEP FOUR
        else if(step == 4) {
            // Step four fades both images in over 600 ms while they move down, image one by 100
            // units and image two by 300.
            findViewById<View>(R.id.journal_onboarding_step_four).visibility = VISIBLE

            val imageOne = findViewById<View>(R.id.step_four_image_one)
            val imageTwo = findViewById<View>(R.id.step_four_image_two)

            // animate in
            val animator = ValueAnimator.ofFloat(0f, 1f)
            // No delay, so the fade runs while both slides are moving.
            animator.duration = 600
            animator.addUpdateListener {
                imageOne?.alpha = it.animatedValue as Float
                imageTwo?.alpha = it.animatedValue as Float
            }
            animator.start()

            // animate slide of image one
            val slideOutAnimator = ValueAnimator.ofFloat(0f, 100f)
            slideOutAnimator.duration = 800
            slideOutAnimator.addUpdateListener {
                val f = (it.animatedValue as Float).convertDpToPixel(resources.displayMetrics).toFloat()
                imageOne?.translationY = f
            }
            slideOutAnimator.start()

            // animate slide out
            val statement2slideOutAnimator = ValueAnimator.ofFloat(0f, 300f)
            // Starts 200 ms after image one's slide and ends at 800 ms, when image one's slide
            // also ends.
            statement2slideOutAnimator.duration = 600
            statement2slideOutAnimator.startDelay = 200
            statement2slideOutAnimator.addUpdateListener {
                val f = (it.animatedValue as Float).convertDpToPixel(resources.displayMetrics).toFloat()
                imageTwo?.translationY = f
            }
            statement2slideOutAnimator.start()
        }

    }

    /**
     * Hides the view but leaves step unchanged; start() later notices the view is not visible and
     * resets it.
     */
    private fun finish() {
        visibility = GONE
    }

    /**
     * Takes effect on the next range check; for example, setMaxStep(2) makes step 2 show the done
     * text and the next press finish. The value is not checked against the four steps that
     * updateScreen draws.
     */
    fun setMaxStep(numberOfSteps: Int) {
        this.steps = 1..numberOfSteps
    }

    /**
     * Calling this while already visible keeps the current step and its animations and only
     * records another page view.
     */
    fun start() {
        if(visibility != VISIBLE) {
            visibility = VISIBLE
            step = 1
            updateScreen() // updates with animations
        }

        // Recorded on every call, whether or not the view was already showing.
        AnalyticsManager.getInstance().record("Page_View", CATEGORY, SCREEN)
    }

    /**
     * Hides the view like finish() but records no analytics event.
     */
    fun stop() {
        visibility = GONE
    }

}
