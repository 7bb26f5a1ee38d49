/*
 * Plain mutable holder for one zone entry; all fields start empty, with userIcon at 0.
 */
package com.prilaria.disco.data.model

class ZoneModel {
    var userIcon = 0
    var name: String = ""
    var time: String = ""
    var content: String = ""
    /**
     * Elements are typed Any, so callers must check or cast each image themselves.
     */
    var images: List<Any> = listOf()
}
