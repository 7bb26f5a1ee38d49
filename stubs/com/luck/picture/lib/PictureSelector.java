// Stand-in for PictureSelector 2.x (com.luck.picture.lib): entry point; opens the stand-in gallery, camera or preview
// (PictureSelectorActivity) and reads the picked media back out of the result Intent.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private final Activity mActivity;
    private final Fragment mFragment;
    private int mTheme;

    private PictureSelector(Activity activity, Fragment fragment) { mActivity = activity; mFragment = fragment; }

    public static PictureSelector create(Activity activity) { return new PictureSelector(activity, null); }

    public static PictureSelector create(Fragment fragment) { return new PictureSelector(fragment.getActivity(), fragment); }

    /**
     * mimeType is ignored here, and so it is in openCamera. The real library uses it to choose
     * images, videos, audio or all, but this picker lists and shoots only still images.
     */
    public PictureSelectionModel openGallery(int mimeType) { return new PictureSelectionModel(this, PictureSelectorActivity.MODE_GALLERY); }

    public PictureSelectionModel openCamera(int mimeType) { return new PictureSelectionModel(this, PictureSelectorActivity.MODE_CAMERA); }

    public PictureSelector themeStyle(int themeStyleId) { mTheme = themeStyleId; return this; }

    public void openExternalPreview(int position, List<LocalMedia> medias) {
        Intent intent = new Intent(mActivity, PictureSelectorActivity.class)
                .putExtra(PictureSelectorActivity.EXTRA_MODE, PictureSelectorActivity.MODE_PREVIEW)
                .putExtra(PictureSelectorActivity.EXTRA_THEME, mTheme).putExtra(PictureSelectorActivity.EXTRA_POSITION, position)
                .putParcelableArrayListExtra(PictureSelectorActivity.EXTRA_SELECTED, new ArrayList<>(medias == null ? new ArrayList<LocalMedia>() : medias));
        mActivity.startActivity(intent);
    }

    public void externalPicturePreview(int position, List<LocalMedia> medias) { openExternalPreview(position, medias); }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        ArrayList<LocalMedia> list = data == null ? null : data.<LocalMedia>getParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION);
        return list == null ? new ArrayList<LocalMedia>() : list;
    }

    Intent intent() { return new Intent(mActivity, PictureSelectorActivity.class); }

    void startForResult(Intent intent, int requestCode) {
        if (mFragment != null) mFragment.startActivityForResult(intent, requestCode);
        else mActivity.startActivityForResult(intent, requestCode);
    }
}
