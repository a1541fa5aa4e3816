/*
 * Carries seven string fields across an Android Parcel: writeToParcel writes them in declaration
 * order and CREATOR rebuilds an instance by reading them back in that same order. Any field added
 * or moved must change both sequences together, or values land in the wrong fields.
 */
package com.iflytek.cloud.util.b.a;

import android.os.Parcel;
import android.os.Parcelable;

public class a implements Parcelable{

    private String a_5 = null;
    private String b = null;
    private String c = null;
    private String d = null;
    private String e = null;
    private String f = null;
    
    private String g = null;
    
    
    public a() {
        super();
    }
    
    // the sixth field (f) is not set here
    public a(String a_5, String b, String c, String d, String e, String g) {
        super();
        this.a_5 = a_5;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.g = g;
    }
    
    public String a() {
        return a_5;
    }
    
    public String b() {
        return b;
    }
    
    public String c() {
        return d;
    }
    
    /**
     * createFromParcel and newArray delegate to the two helper overloads named a below.
     */
    public static final Parcelable.Creator<a> CREATOR = new Creator<a>() {

        @Override
        public a createFromParcel(Parcel source) {
            return a(source);
        }

        @Override
        public a[] newArray(int size) {
            return a(size);
        }

        
        public a a(Parcel source) {
            // Starts from the no-argument instance, whose fields are all null, then fills every
            // field from the parcel.
            a result = new a();
            result.a_5 = source.readString();
            result.b = source.readString();
            result.c = source.readString();
            result.d = source.readString();
            result.e = source.readString();
            result.f = source.readString();
            result.g = source.readString();
            return result;
        }


        public a[] a(int size) {
            return new a[size];
        }
    };
    
    @Override
    public int describeContents() {
        // Zero marks that no file descriptors are written into the parcel.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.a_5);
        dest.writeString(this.b);
        dest.writeString(this.c);
        dest.writeString(this.d);
        dest.writeString(this.e);
        dest.writeString(this.f);
        dest.writeString(this.g);
    }


}
