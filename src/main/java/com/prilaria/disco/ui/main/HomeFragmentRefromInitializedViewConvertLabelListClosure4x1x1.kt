package com.prilaria.disco.ui.main

import com.google.gson.reflect.TypeToken

class HomeFragmentRefromInitializedViewConvertLabelListClosure4x1x1 : TypeToken<List<String>?>()
