/*
 * Mutable merchant record whose fields all start zero, empty, or an empty list.
 */
package com.prilaria.disco.data.model

class MerchantModel {
    var icon = 0
    var score = 0.toFloat()
    var name = ""
    var typeName = ""
    var address = ""
    var distance = ""
    var tag = ArrayList<String>()
    var price = ""
    var des = ""
}
