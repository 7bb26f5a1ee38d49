/*
 * Holds one user's profile data and makes it Parcelable so it can be carried in a Parcel.
 * writeToParcel writes the thirteen fields in declaration order. The Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so both sides must always change together.
 */
package com.prilaria.disco.data.model

import android.os.Parcel
import android.os.Parcelable

data class TaCenter(val id: Int = 0,//用户ID
                    var avatar: String = "",//头像
                    var nickname: String = "",//昵称
                    var gender: Int = 0,//性别
                    var city: String = "",//常住城市
                    var label: String = "",//个性标签
                    var slogan: String = "",//个性签名
                    var weight: Int = 0,//体重
                    var height: Int = 0,//身高
                    var birthday: Long = 0,//出生日期
                    var backgroundImage: String = "",//背景墙
                    var friended: Int = 0,//关注状态
                    var imAccount: String = ""//IM账号
) : Parcelable {

    /**
     * Rebuilds an instance from a Parcel. Each read must match the type and position of its write
     * in writeToParcel, or values land in the wrong fields.
     */
    constructor(source: Parcel) : this(
            source.readInt(),//用户ID
            source.readString(),//头像
            source.readString(),//昵称
            source.readInt(),//性别
            source.readString(),//常住城市
            source.readString(),//个性标签
            source.readString(),//个性签名
            source.readInt(),//体重
            source.readInt(),//身高
            source.readLong(),//出生日期
            source.readString(),//背景墙
            source.readInt(),//关注状态
            source.readString())//IM账号

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(avatar)
        dest.writeString(nickname)
        dest.writeInt(gender)
        dest.writeString(city)
        dest.writeString(label)
        dest.writeString(slogan)
        dest.writeInt(weight)
        dest.writeInt(height)
        dest.writeLong(birthday)
        dest.writeString(backgroundImage)
        dest.writeInt(friended)
        dest.writeString(imAccount)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TaCenter> = object : Parcelable.Creator<TaCenter> {
            override fun createFromParcel(source: Parcel): TaCenter = TaCenter(source)
            // Returns an array of the requested size, filled with nulls, for the framework to
            // populate.
            override fun newArray(size: Int): Array<TaCenter?> = arrayOfNulls(size)
        }
    }
}
