/*
 * Parcelable section of an announcement with an optional heading and body plus a list of bullet
 * strings, written and read in that order.
 */
package com.example.inscriptiononline.ui.info

import android.os.Parcel
import android.os.Parcelable

data class AnnouncementSection(
    val heading: String? = null,
    val body: String? = null,
    val bullets: List<String> = emptyList()

) : Parcelable {
    /**
     * A null `heading` or `body` round-trips as null. The `!!` on `bullets` only fails if a null
     * list was written, which the non-null property prevents.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {

        dest.writeString(heading)
        dest.writeString(body)
        // `writeStringList` stores the size and then each string, matching `createStringArrayList`
        // in the constructor.
        dest.writeStringList(bullets)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<AnnouncementSection> {
        override fun createFromParcel(parcel: Parcel): AnnouncementSection = AnnouncementSection(parcel)
        override fun newArray(size: Int): Array<AnnouncementSection?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AnnouncementSection> = Creator()
    }

}
