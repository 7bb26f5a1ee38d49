/*
 * Receives the city picker's outcomes: a pick, relocation requests, or a cancellation.
 */
package com.prilaria.disco.wrapper.citypicker.adapter

import com.prilaria.disco.wrapper.citypicker.model.City

interface OnPickListener {
    fun onPick(position: Int, data: City)

    fun onLocate()

    fun onCancel()
}
