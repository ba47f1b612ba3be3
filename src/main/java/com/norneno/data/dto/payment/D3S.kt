package com.norneno.data.dto.payment

import android.os.Parcel
import android.os.Parcelable

/**
 * 3-D Secure data: the form (PaReq, MD, TermUrl) is posted to the issuer's acs url, which returns
 * to the TermUrl when the check is done.
 */
class D3S(val acsUrl: String, val paReq: String, val md: String, val termUrl: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order must match the reads in createFromParcel: acsUrl, paReq, md, termUrl.
        dest.writeString(acsUrl)
        dest.writeString(paReq)
        dest.writeString(md)
        dest.writeString(termUrl)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<D3S> {
            // Reads in the order writeToParcel wrote; all four were written non-null, so the !!
            // hold for such parcels.
            override fun createFromParcel(source: Parcel): D3S =
                D3S(source.readString()!!, source.readString()!!, source.readString()!!, source.readString()!!)

            override fun newArray(size: Int): Array<D3S?> = arrayOfNulls(size)
        }
    }
}
