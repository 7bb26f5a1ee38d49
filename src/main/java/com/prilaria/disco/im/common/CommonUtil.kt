/*
 * Treats a null collection the same as an empty one.
 */
package com.prilaria.disco.im.common

object CommonUtil {
    fun isEmpty(collection: Collection<*>?) = collection == null || collection.isEmpty()
}
