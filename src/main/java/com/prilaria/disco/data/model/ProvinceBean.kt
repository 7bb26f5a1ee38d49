package com.prilaria.disco.data.model

import com.contrarywind.interfaces.IPickerViewData

data class ProvinceBean(var name: String = "", var cityList: List<CityBean> = ArrayList()) : IPickerViewData {
    override fun getPickerViewText(): String = name

    data class CityBean(var name: String = "", var area: List<String>? = null)
}
