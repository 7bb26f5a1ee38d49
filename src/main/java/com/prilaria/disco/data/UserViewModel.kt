/*
 * Keeps the signed-in user's profile state as LiveData and caches the user, token and ad-play
 * record for the whole process, backed by shared preferences. fetchUser subscribes to
 * DataManager's center request on the main thread and publishes every response or error into
 * mMineCenter. On success it also pushes the data into mUserDetail and re-saves the cached user
 * with the returned id. Companion getters read preferences only while their field is null, so
 * later reads change only after a save or clear.
 */
package com.prilaria.disco.data

import android.arch.lifecycle.MediatorLiveData
import android.content.Context
import android.util.Base64

import com.prilaria.core.models.ApiResponse
import com.prilaria.core.utils.JsonParser
import com.prilaria.disco.App
import com.prilaria.disco.data.model.AdPlay
import com.prilaria.disco.data.model.Classify
import com.prilaria.disco.data.model.LocationInfo
import com.prilaria.disco.data.model.MineCenter
import com.prilaria.disco.data.model.User
import com.ralrevel.core.net.AppException
import com.prilaria.disco.im.api.NimUIKit
import com.point.life.data.model.TokenEntity

import io.reactivex.android.schedulers.AndroidSchedulers

class UserViewModel : BaseViewModel() {
    val mUserInfo = MediatorLiveData<User?>()
    val mIMLogin = MediatorLiveData<Boolean>()
    private val mUserDetail: MediatorLiveData<MineCenter?> = MediatorLiveData()
    /**
     * Receives every outcome of fetchUser, including failures wrapped as an ApiResponse with null
     * data.
     */
    private val mMineCenter: MediatorLiveData<ApiResponse<MineCenter>> = MediatorLiveData()
    private val mLocationInfo: MediatorLiveData<LocationInfo?> = MediatorLiveData()
    private val mClassify: MediatorLiveData<List<Classify>?> = MediatorLiveData()

    fun setUserDetail(value: MineCenter?) {
        this.mUserDetail.value = value
    }

    val userDetail: MediatorLiveData<MineCenter?> get() = mUserDetail

    val userValue: MineCenter?
        get() = mUserDetail.value

    fun setClassify(value: List<Classify>) {
        this.mClassify.value = value
    }

    fun getClassify(): MediatorLiveData<List<Classify>?> = mClassify
    val classifyValue: List<Classify>?
        get() = mClassify.value

    fun setLocationInfo(value: LocationInfo) {
        this.mLocationInfo.value = value
    }

    val locationInfo: MediatorLiveData<LocationInfo?> get() = mLocationInfo
    val locationInfoValue: LocationInfo?
        get() = mLocationInfo.value


    /**
     * Each call adds another subscription but returns the same mMineCenter instance, so an
     * observer attached once also sees the results of later calls.
     */
    fun fetchUser(): MediatorLiveData<ApiResponse<MineCenter>> {
        addDisposable(
            DataManager.ins.getMeCenter()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The raw response is published before the success check, so observers also
                    // receive unsuccessful responses.
                    mMineCenter.value = it
                    if (it.isSuccessful) {
                        it.data?.let {
                            mUserDetail.value = it
                            // If getUser returns null, apply is skipped and refreshUser gets null,
                            // which saveUserInfo ignores, so nothing is stored.
                            refreshUser(getUser()?.apply { id = it.id })
                        }
                    }
                }, {
                    // An AppException keeps its own message and code, while any other throwable is
                    // reported with code -1.
                    if (it is AppException) {
                        mMineCenter.value = ApiResponse(null, it.message, it.code)
                    } else {
                        it.printStackTrace()
                        mMineCenter.value = ApiResponse(null, it.message, -1)
                    }
                })
        )
        return mMineCenter
    }

    // Cached values are persisted as Base64-encoded JSON in shared preferences
    companion object {
        /**
         * Volatile so that a value set on one thread is seen by others; each getter fills its
         * field lazily from preferences on first read.
         */
        @Volatile
        private var mUser: User? = null

        @Volatile
        private var mToken: TokenEntity? = null

        @Volatile
        private var mAdPlay: AdPlay? = null

        /**
         * Preferences are cleared with apply, which writes asynchronously, and the fields are then
         * nulled so the next getter call reads the emptied files.
         */
        fun clear() {
            with(App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE)) {
                edit().clear().apply()
            }
            with(App.app.getSharedPreferences("_ad_play", Context.MODE_PRIVATE)) {
                edit().clear().apply()
            }
            NimUIKit.logout()
            mUser = null
            mToken = null
            mAdPlay = null
        }

        fun saveUserInfo(user: User?) {
            // A null user is ignored rather than erasing the stored one, so only clear removes it.
            if (null == user) return
            val json = JsonParser.serializeToJson(user)
            val base64Json = String(Base64.encode(json.toByteArray(), Base64.DEFAULT))
            with(App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE)) {
                edit().putString("_user", base64Json).apply()
            }
            mUser = user
        }

        fun getUser(): User? {
            // Preferences are read only while mUser is null, and after that the cached object is
            // returned as is.
            if (mUser == null) {
                val base64Json =
                    App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                        .getString("_user", "")
                mUser =
                    JsonParser.deserializeByJson(String(Base64.decode(base64Json, Base64.DEFAULT)), User::class.java)
            }
            return mUser
        }

        /**
         * Shares the _user_info file with the user entry under its own key, so clear wipes both
         * together.
         */
        fun saveTokenInfo(token: TokenEntity?) {
            if (null == token) return
            val json = JsonParser.serializeToJson(token)
            val base64Json = String(Base64.encode(json.toByteArray(), Base64.DEFAULT))
            with(App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE)) {
                edit().putString("_token", base64Json).apply()
            }
            mToken = token
        }

        fun getToken(): TokenEntity? {
            if (mToken == null) {
                val base64Json =
                    App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE)
                        .getString("_token", "")
                mToken =
                    JsonParser.deserializeByJson(String(Base64.decode(base64Json, Base64.DEFAULT)), TokenEntity::class.java)
            }
            return mToken
        }

        fun refreshUser(user: User?) {
            // Behaves exactly like saveUserInfo, including ignoring null.
            saveUserInfo(user)
        }

        @Synchronized
        fun isLogin(): Boolean {
            return getUser() != null
        }

        fun getAdPlay(): AdPlay? {
            // The ad-play entry lives in its own _ad_play file and is cached the same way as the
            // user and token.
            if (mAdPlay == null) {
                val base64Json = App.app.getSharedPreferences("_ad_play", Context.MODE_PRIVATE)
                    .getString("_ad_play", "")
                mAdPlay =
                    JsonParser.deserializeByJson(String(Base64.decode(base64Json, Base64.DEFAULT)), AdPlay::class.java)
            }
            return mAdPlay
        }

        fun saveAdPlay(adPlay: AdPlay?) {
            if (null == adPlay) return
            val json = JsonParser.serializeToJson(adPlay)
            val base64Json = String(Base64.encode(json.toByteArray(), Base64.DEFAULT))
            with(App.app.getSharedPreferences("_ad_play", Context.MODE_PRIVATE)) {
                edit().putString("_ad_play", base64Json).apply()
            }
            mAdPlay = adPlay
        }
    }

}
