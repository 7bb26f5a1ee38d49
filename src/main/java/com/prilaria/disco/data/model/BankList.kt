/*
 * Holds one bank card entry and lets Android pass it between components as a Parcelable.
 * writeToParcel flattens the three strings and two ints, and the Parcel constructor reads them
 * back in that same order.
 */
package com.prilaria.disco.data.model

import android.os.Parcel
import android.os.Parcelable

data class BankList(
    val bankName: String,
    val cardNo: String,
    val cardholder: String,
    val id: Int,
    val type: Int
):Parcelable{
    /**
     * Reads must follow writeToParcel's order exactly, or fields get mixed up; a null string fails
     * the !! and throws.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(bankName)
        writeString(cardNo)
        writeString(cardholder)
        writeInt(id)
        writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BankList> = object : Parcelable.Creator<BankList> {
            override fun createFromParcel(source: Parcel): BankList = BankList(source)
            override fun newArray(size: Int): Array<BankList?> = arrayOfNulls(size)
        }
    }
}
