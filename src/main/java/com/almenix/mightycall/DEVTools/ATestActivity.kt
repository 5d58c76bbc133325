/*
 * Test screen that feeds a PartiesComponent hard-coded participant lists so its layouts can be
 * checked by hand. onCreate binds the component and wires the button. Each click advances index
 * through 0, 1 and 2 and passes it to createParties. createParties builds a fresh list, assigns it
 * to the component and then sets the timer text.
 */
package com.almenix.mightycall.DEVTools

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.almenix.mightycall.R
import com.almenix.mightycall.gui.components.parties.Participant
import com.almenix.mightycall.gui.components.parties.PartiesComponent

class ATestActivity : AppCompatActivity() {

    /**
     * Bound in onCreate. As a lateinit property, any use before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var partiesComponent: PartiesComponent

    /**
     * Starts at 0, but the click handler increments before drawing, so clicks show samples 1, 2,
     * 0, 1 and so on; nothing is drawn before the first click.
     */
    var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_atest)

        partiesComponent = findViewById(R.id.partiesView)

        findViewById<Button>(R.id.button).setOnClickListener {

            // Cycles through the three sample party layouts
            index++
            if (index == 3) {
                index = 0
            }

            createParties(index)
        }
    }

    fun createParties(index: Int) {
        // Sample 0 has two distinct participants, sample 1 has one participant with an empty name
        // plus the decline button, and sample 2 adds the same Participant object three times; any
        // other index changes nothing.
        when (index) {
            0 -> {
                val parties = ArrayList<Participant>()

                val p1 = Participant()
                p1.name = "Соколов Олег"
                p1.phone = "+1 555 0100 0001"
                parties.add(p1)

                val p2 = Participant()
                p2.name = "Кузнецова Анна"
                p2.phone = "+1 555 010 0002"
                parties.add(p2)

                partiesComponent.parties = parties
                partiesComponent.setTimer("00:10")
            }
            1 -> {
                val parties = ArrayList<Participant>()

                val p1 = Participant()
                p1.name = ""
                p1.phone = "+1 555 0100 0001"
                parties.add(p1)

                partiesComponent.parties = parties
                partiesComponent.setTimer("01:10")
                partiesComponent.setDeclineButtonEnabled(true)
            }
            2 -> {
                val parties = ArrayList<Participant>()

                val p1 = Participant()
                p1.name = "Соколов Олег"
                p1.phone = "+1 555 0100 0001"
                parties.add(p1)
                parties.add(p1)
                parties.add(p1)

                partiesComponent.parties = parties
                partiesComponent.setTimer("01:10")
            }
        }
    }

}
