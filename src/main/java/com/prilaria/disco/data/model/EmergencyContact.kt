/*
 * Holds a mutable name and mobile number beside a read-only id initialised to 0.
 */
package com.prilaria.disco.data.model

class EmergencyContact {
    val id = 0
    var realname: String = ""
    var mobile: String = ""
}
