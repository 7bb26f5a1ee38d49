/*
 * Bundles three lists and one Ad, each with a default, so construction with no arguments works.
 */
package com.prilaria.disco.data.model

data  class IndexModel(
        val banner: List<BannerModel> = listOf(),
        val classify: List<Classify> = listOf(),
        val merchant: List<Merchant> = listOf(),
        val ad: Ad = Ad()
)
