/*
 * Holds a VIP member's profile and location and lets it travel between Android components as a
 * Parcelable. formatLabel turns the stored label text into a list of strings, and formatDistance
 * measures how far the member is from the current user's last known location. That location comes
 * from the activity-scoped UserViewModel. writeToParcel and the Parcel constructor must handle the
 * twelve fields in the same order.
 */
package com.prilaria.disco.data.model

import android.arch.lifecycle.ViewModelProviders
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.app.FragmentActivity
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.prilaria.core.utils.JsonParser
import com.prilaria.disco.data.UserViewModel
import com.google.gson.reflect.TypeToken
import java.util.Locale

data class VipMember(
        val avatar: String = "",
        val backgroundImage: String = "",
        val createDate: Long = 0,
        val distance: Double = 0.0,
        val gender: Int = 0,
        val label: String? = null,
        val latitude: Double = 0.0,
        val longitude: Double = 0.0,
        val nickname: String = "",
        val recommend: Int = 0,
        val updateDate: Long = 0,
        val userId: Long = 0


) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field
     * means changing both.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readLong(),
            source.readDouble(),
            source.readInt(),
            source.readString(),
            source.readDouble(),
            source.readDouble(),
            source.readString(),
            source.readInt(),
            source.readLong(),
            source.readLong()
    )

    fun formatLabel(): List<String> {
        // A missing label yields an empty list; otherwise the label is parsed as JSON into a list
        // of strings.
        if (label == null) {
            return listOf()
        }
        val type = object : TypeToken<List<String>>() {}.type
        return JsonParser.deserializeByJson<List<String>>(label, type)!!
    }

    fun formatDistance(fragmentActivity: FragmentActivity):String{
         // Scoped to the activity, so every fragment in it sees the same location value.
         val userViewModel = ViewModelProviders.of(fragmentActivity).get(UserViewModel::class.java)
         val locationInfoValue = userViewModel.locationInfoValue
        if (locationInfoValue != null) {
            // Throws if the shared location lacks either coordinate.
            val latLng1 = LatLng(locationInfoValue.latitude!!, locationInfoValue.longitude!!)
            val latLng2 = LatLng(this.latitude, this.longitude)
            // The result is in metres; 2500 m becomes 2.5 km and then "2.50km".
            val distance= AMapUtils.calculateLineDistance(latLng1, latLng2)
            val kiloMeter=distance/1000
            val formatDistance= String.format(Locale.US, "%.2f",kiloMeter)
            // Compares the rounded text, so 850 m gives "0.85" and returns "1km内".
            if(formatDistance.toDouble()<1) return "1km内"
            return "${formatDistance}km"
        }else return "未知"
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(avatar)
        dest.writeString(backgroundImage)
        dest.writeLong(createDate)
        dest.writeDouble(distance)
        dest.writeInt(gender)
        dest.writeString(label)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeString(nickname)
        dest.writeInt(recommend)
        dest.writeLong(updateDate)
        dest.writeLong(userId)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * Exposes CREATOR as a static field, where the Parcelable framework looks it up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<VipMember> = object : Parcelable.Creator<VipMember> {
            override fun createFromParcel(source: Parcel): VipMember = VipMember(source)

            override fun newArray(size: Int): Array<VipMember?> = arrayOfNulls(size)
        }
    }
}
