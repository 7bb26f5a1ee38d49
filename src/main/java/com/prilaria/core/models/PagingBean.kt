/*
 * Tracks a one-based page index and page size; both mutators return this for chaining.
 */
package com.prilaria.core.models

class PagingBean(var mPageIndex:Int=1, var mPageSize:Int=10) {
    fun addIndex():PagingBean{
        mPageIndex++
        return this
    }
    fun reset():PagingBean{
        mPageIndex=1
        return this
    }
}
