// Stand-in for AMap's AMapOptions (logo position constant).
package com.amap.api.maps;

public final class AMapOptions {
    public static final int LOGO_POSITION_BOTTOM_LEFT = 0;
}
