package com.prilaria.disco.ui.main

import com.google.gson.reflect.TypeToken

class BarHomepageFragmentUpdateMerchantInfoLabelListClosure1x1 : TypeToken<List<String>?>()
