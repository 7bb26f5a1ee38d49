package com.prilaria.disco.data.model

data class VersionModel(var upgrade: Int = 0, var compulsion: Int = 0, var file: String = "")
