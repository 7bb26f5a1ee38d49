package com.prilaria.disco.data.model

data class ProvinceBean(var name: String = "", var cityList: List<CityBean> = ArrayList()) {
    val pickerViewText: String
        get() = name

    override fun toString() = name

    data class CityBean(var name: String = "", var area: List<String>? = null) {
        override fun toString() = name
    }
}
