// Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary): the image loader the app supplies.
package com.maning.imagebrowserlibrary;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView, View progressView, View customView);
}
