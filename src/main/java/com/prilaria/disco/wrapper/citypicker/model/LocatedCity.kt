/*
 * A City whose null fields become empty strings.
 */
package com.prilaria.disco.wrapper.citypicker.model

class LocatedCity(name: String?, province: String?, code: String?) : City(name ?: "", province ?: "", code ?: "")
