/*
 * Mutable holder whose two integer and three string fields start at zero or empty.
 */
package com.prilaria.disco.data.model

class PlayerModel() {
    var icon: Int = 0
    var sex: Int = 0
    var name: String = ""
    var distance: String = ""
    var tag: String = ""
}
