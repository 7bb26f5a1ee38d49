/*
 * Gson type token for a nullable list of strings, used for generic deserialization.
 */
package com.prilaria.disco.ui.main

import com.google.gson.reflect.TypeToken

class LabelListType : TypeToken<List<String>?>()
