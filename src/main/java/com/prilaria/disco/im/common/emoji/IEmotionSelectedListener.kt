/*
 * Callback for a picked emoji and for a picked sticker with its image path.
 */
package com.prilaria.disco.im.common.emoji

interface IEmotionSelectedListener {
    fun onEmojiSelected(key: String)
    fun onStickerSelected(categoryName: String, stickerName: String, stickerBitmapPath: String)
}
