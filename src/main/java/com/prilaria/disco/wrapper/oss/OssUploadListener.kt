/*
 * Upload callbacks: success with the key and the caller's code, or a failure message.
 */
package com.prilaria.disco.wrapper.oss

interface OssUploadListener {

    fun uploadComplete(fileKey: String?, code: Int)

    fun onFailure(msg: String?)
}
