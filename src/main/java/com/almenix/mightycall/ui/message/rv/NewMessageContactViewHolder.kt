/*
 * Holds the views of one contact row, looked up once by id when the holder is built so the adapter
 * can bind without repeated searches. The getters return those views as nullable, since
 * findViewById yields null when an id is absent from the inflated layout, and the setters let a
 * caller swap any of them.
 */
package com.almenix.mightycall.ui.message.rv

import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.almenix.mightycall.R

class NewMessageContactViewHolder(v: ConstraintLayout): RecyclerView.ViewHolder(v) {
    private var container: ConstraintLayout? = null
    private var avatar: ImageView? = null
    private var name: TextView? = null
    private var number: TextView? = null
    private var nameOneLine: TextView? = null

    /**
     * Getters
     */

    fun getAvatar(): ImageView? {return this.avatar}
    fun getContainer(): ConstraintLayout? {return this.container}

    fun getName(): TextView? {return this.name}
    fun getNumber(): TextView? {return this.number}

    fun getNameOneLine(): TextView? {return this.nameOneLine}

    /**
     * Setters
     */

    fun setAvatar(avatar: ImageView?) {this.avatar = avatar}
    fun setContainer(container: ConstraintLayout?) {this.container = container}

    fun setName(name: TextView?) {this.name = name}
    fun setNumber(number: TextView?) {this.number = number}

    fun setNameOneLine(nameOneLine: TextView?) {this.nameOneLine = nameOneLine}

    /**
     * Lookups run against the row's root layout, so the ids must exist in the layout the adapter
     * inflates for contact rows.
     */
    init {
        this.container = v.findViewById(R.id.newMessageContactLayoutContainer)
        this.avatar = v.findViewById(R.id.newMessageContactLayoutAvatar)

        this.name = v.findViewById(R.id.newMessageContactLayoutName)
        this.number = v.findViewById(R.id.newMessageContactLayoutNumber)

        this.nameOneLine = v.findViewById(R.id.newMessageContactLayoutNameOneLine)
    }
}
