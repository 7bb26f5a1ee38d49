// Stand-in for PictureSelector 2.x (com.luck.picture.lib): media kinds.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() { return PictureConfig.TYPE_IMAGE; }

    public static int pictureToVideo(String pictureType) {
        if (pictureType != null && pictureType.startsWith("video")) return PictureConfig.TYPE_VIDEO;
        if (pictureType != null && pictureType.startsWith("audio")) return 3;
        return PictureConfig.TYPE_IMAGE;
    }
}
