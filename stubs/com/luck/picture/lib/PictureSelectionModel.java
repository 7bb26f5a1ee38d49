// Stand-in for PictureSelector 2.x (com.luck.picture.lib): the option chain; forResult starts the picker for a result.
package com.luck.picture.lib;

import android.content.Intent;
import com.luck.picture.lib.entity.LocalMedia;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {
    private final PictureSelector mSelector;
    private final Intent mIntent;

    PictureSelectionModel(PictureSelector selector, int mode) {
        mSelector = selector;
        mIntent = selector.intent().putExtra(PictureSelectorActivity.EXTRA_MODE, mode);
    }

    private PictureSelectionModel put(String key, int value) { mIntent.putExtra(key, value); return this; }

    private PictureSelectionModel put(String key, boolean value) { mIntent.putExtra(key, value); return this; }

    public PictureSelectionModel theme(int themeStyleId) { return put(PictureSelectorActivity.EXTRA_THEME, themeStyleId); }
    public PictureSelectionModel maxSelectNum(int max) { return put("max", max); }
    public PictureSelectionModel minSelectNum(int min) { return put("min", min); }
    public PictureSelectionModel selectionMode(int mode) { return put("selectionMode", mode); }
    /**
     * The picker screen never reads this extra, nor those set by previewEggs and openClickSound,
     * so a tap here always picks and no click sound plays, unlike the real library, where
     * previewImage(true) makes a tap open a preview.
     */
    public PictureSelectionModel previewImage(boolean enable) { return put("previewImage", enable); }
    public PictureSelectionModel isCamera(boolean enable) { return put("camera", enable); }
    public PictureSelectionModel compress(boolean enable) { return put("compress", enable); }
    public PictureSelectionModel glideOverride(int width, int height) { put("overrideWidth", width); return put("overrideHeight", height); }
    public PictureSelectionModel previewEggs(boolean enable) { return put("previewEggs", enable); }
    public PictureSelectionModel isGif(boolean enable) { return put("gif", enable); }
    public PictureSelectionModel openClickSound(boolean enable) { return put("clickSound", enable); }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selected) {
        if (selected != null) mIntent.putParcelableArrayListExtra(PictureSelectorActivity.EXTRA_SELECTED, new ArrayList<>(selected));
        return this;
    }

    public void forResult(int requestCode) { mSelector.startForResult(mIntent, requestCode); }
}
