/*
 * Defines a parcelable announcement made of titled sections. `writeToParcel` and the private
 * constructor must keep the same field order: id, title, section count, each section's own fields,
 * remark, and the flag as an int.
 */
package com.example.inscriptiononline.ui.info

import android.os.Parcel
import android.os.Parcelable

data class Announcement(
    val id: Int,
    val title: String,
    val sections: List<AnnouncementSection>,
    val remark: String = "",
    val isElectionDate: Boolean = false

) : Parcelable {
    /**
     * The `!!` on `title` and `remark` throws if a null string was read; normal writes never
     * produce one, because both properties are non-null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        mutableListOf<AnnouncementSection>().apply {
            // The section count is written first so the reader knows how many sections follow.
            // Each section is parsed inline by `AnnouncementSection`'s creator.
            val size = parcel.readInt()
            for (i in 0 until size) {
                add(AnnouncementSection.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readString()!!,
        parcel.readInt() != 0
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {

        dest.writeInt(id)
        dest.writeString(title)
        dest.writeInt(sections.size)
        sections.forEach { it.writeToParcel(dest, flags) }
        dest.writeString(remark)
        // The boolean is stored as 1 or 0 and read back as true for any nonzero value.
        dest.writeInt(if (isElectionDate) 1 else 0)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Announcement> {
        override fun createFromParcel(parcel: Parcel): Announcement = Announcement(parcel)
        override fun newArray(size: Int): Array<Announcement?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Announcement> = Creator()
    }

}
