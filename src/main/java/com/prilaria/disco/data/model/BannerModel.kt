/*
 * Pairs a banner image string with a link, which is optional and defaults to an empty string.
 */
package com.prilaria.disco.data.model

data class BannerModel(val image: String, val link: String = "")
