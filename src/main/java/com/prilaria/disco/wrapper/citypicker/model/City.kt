/*
 * An open city record of name, province and code.
 */
package com.prilaria.disco.wrapper.citypicker.model

open class City(val name: String, val province: String, val code: String)
