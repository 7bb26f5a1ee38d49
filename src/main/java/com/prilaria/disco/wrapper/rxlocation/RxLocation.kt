/*
 * Wraps a single AMap location fix as an RxJava Observable that is configured through Builder.
 * Each subscription creates its own AMapLocationClient, which either emits one successful fix and
 * completes or fails. The client is stopped and destroyed when the stream ends or is disposed.
 * Successful fixes are stored in a companion field shared by all instances, and Builder.cache lets
 * later calls return that fix at once.
 */
package com.prilaria.disco.wrapper.rxlocation

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class RxLocation private constructor(private val builder: Builder) {

    companion object {
        /**
         * This is process-wide: the location listener writes it, and locate on every instance
         * reads it.
         */
        private var lastLocation: AMapLocation? = null

        /**
         * The application context is kept when there is one, so a Builder does not hold on to an
         * Activity.
         */
        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder(context.applicationContext ?: context)
    }

    fun locate(): Observable<AMapLocation> {
        val cached = lastLocation
        // The cache is checked when locate is called, not on subscribe. An Observable built before
        // the first fix keeps locating even with cache on.
        if (builder.cache && cached != null) {
            return Observable.just(cached)
        }
        val source = Observable.create<AMapLocation> { emitter ->
            val client = AMapLocationClient(builder.context)
            val option = AMapLocationClientOption()
            option.locationMode = builder.mode
            option.isNeedAddress = builder.needAddress
            option.isOnceLocation = true
            option.isOnceLocationLatest = builder.onceLocationLatest
            option.isWifiScan = builder.wifiScan
            option.isMockEnable = builder.mockEnable
            client.setLocationOption(option)
            client.setLocationListener(AMapLocationListener { location ->
                if (emitter.isDisposed) return@AMapLocationListener
                // Error code 0 is the only success. Any other code, or a null location, ends the
                // stream with the error text.
                if (location != null && location.errorCode == 0) {
                    lastLocation = location
                    emitter.onNext(location)
                    emitter.onComplete()
                } else {
                    emitter.onError(IllegalStateException(location?.errorInfo ?: "定位失败"))
                }
            })
            // This runs when the stream completes, fails or is disposed, so the client is released
            // in each outcome, including a timeout.
            emitter.setCancellable {
                client.stopLocation()
                client.onDestroy()
            }
            client.startLocation()
        }
        // A timeout of 0 or less waits indefinitely. Otherwise a missing fix ends in a
        // TimeoutException after that many milliseconds.
        return if (builder.timeout > 0) source.timeout(builder.timeout, TimeUnit.MILLISECONDS) else source
    }

    class Builder internal constructor(internal val context: Context) {
        internal var mode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        internal var cache = false
        internal var onceLocationLatest = false
        internal var needAddress = true
        internal var mockEnable = false
        internal var wifiScan = true
        internal var timeout = 0L

        fun mode(mode: AMapLocationClientOption.AMapLocationMode): Builder = apply { this.mode = mode }

        fun cache(cache: Boolean): Builder = apply { this.cache = cache }

        fun onceLocationLatest(latest: Boolean): Builder = apply { this.onceLocationLatest = latest }

        fun needAddress(needAddress: Boolean): Builder = apply { this.needAddress = needAddress }

        fun mockEnable(mockEnable: Boolean): Builder = apply { this.mockEnable = mockEnable }

        fun wifiScan(wifiScan: Boolean): Builder = apply { this.wifiScan = wifiScan }

        fun timeout(timeout: Long): Builder = apply { this.timeout = timeout }

        fun build(): RxLocation = RxLocation(this)
    }
}
