/*
 * Holds the views of the create row, which the adapter fills with a name and wires to two click
 * handlers, one on the container and one on the create button. Each view is found by id once in
 * init and kept for reuse across bindings; a lookup that misses leaves the field null, which the
 * adapter's safe calls tolerate.
 */
package com.almenix.mightycall.ui.message.rv

import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.almenix.mightycall.R

class NewMessageCreateViewHolder(v: ConstraintLayout): RecyclerView.ViewHolder(v) {
    private var container: ConstraintLayout? = null

    private var createButton: ImageButton? = null
    private var sendButton: ImageButton? = null
    private var name: TextView? = null

    /**
     * Getters
     */

    fun getContainer(): ConstraintLayout? { return this.container }

    fun getCreateButton(): ImageButton? {return this.createButton}

    fun getName(): TextView? {return this.name}

    /**
     * Setters
     */

    fun setContainer(container: ConstraintLayout?) { this.container = container }

    fun setCreateButton(createButton: ImageButton?) {this.createButton = createButton}

    fun setName(name: TextView?) {this.name = name}

    init {
        this.container = v.findViewById(R.id.newContactCreateContainer)

        this.createButton = v.findViewById(R.id.newMessageCreateButton)
        this.name = v.findViewById(R.id.newMessageCreateName)
        this.sendButton = v.findViewById(R.id.newContactSendButton)
    }
}
