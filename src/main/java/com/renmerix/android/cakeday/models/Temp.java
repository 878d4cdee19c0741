/*
 * Record for one entry: id, name, date, source, event, flags, type and picture bytes. It can be
 * copied field by field, written to and read from a Parcel in a fixed order, and compared by
 * uniqueId alone. Two instances with different names but the same uniqueId are therefore equal.
 */
package com.renmerix.android.cakeday.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Temp implements Parcelable {
    /**
     * Starts as an empty string rather than null, so a default instance passed to equals still has
     * a uniqueId that can be dereferenced.
     */
    private String uniqueId = "";
    private String name;
    private Date date;
    private String source;
    private String event;
    private Boolean favourite, altered;
    private Integer type;
    private Boolean replaceFlag;
    private byte[] picture;

    public Temp() {}

    /**
     * The copy is shallow: the Date and the picture array are shared with the source, so changing
     * either through one object shows in the other.
     */
    public Temp(Temp temp) {
        this.uniqueId = temp.getUniqueId();
        this.name = temp.getName();
        this.date = temp.getDate();
        this.source = temp.getSource();
        this.event = temp.getEvent();
        this.favourite = temp.getFavourite();
        this.altered = temp.getAltered();
        this.type = temp.getType();
        this.replaceFlag = temp.getReplaceFlag();
        this.picture = temp.getPicture();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Each Boolean comes back as
     * int != 0, so 1 is true and 0 is false, and the date is rebuilt from its millisecond value.
     */
    protected Temp(Parcel in) {
        uniqueId = in.readString();
        name = in.readString();
        date = new Date(in.readLong());
        source = in.readString();
        event = in.readString();
        favourite = in.readInt() != 0;
        altered = in.readInt() != 0;
        type = in.readInt();
        replaceFlag = in.readInt() != 0;
        picture = in.createByteArray();
    }

    public static final Creator<Temp> CREATOR = new Creator<Temp>() {
        @Override
        public Temp createFromParcel(Parcel in) {
            return new Temp(in);
        }

        @Override
        public Temp[] newArray(int size) {
            return new Temp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Needs date, favourite, altered, type and replaceFlag to be non-null. Otherwise
     * date.getTime() or the unboxing throws NullPointerException, for example on a new Temp() that
     * has had no setters called.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(uniqueId);
        parcel.writeString(name);
        parcel.writeLong(date.getTime());
        parcel.writeString(source);
        parcel.writeString(event);
        parcel.writeInt(favourite ? 1 : 0);
        parcel.writeInt(altered ? 1 : 0);
        parcel.writeInt(type);
        parcel.writeInt(replaceFlag ? 1 : 0);
        // Parcel accepts a null array here, and createByteArray then returns null, so a missing
        // picture survives the round trip.
        parcel.writeByteArray(picture);
    }

    public String getUniqueId() { return uniqueId; }

    public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public Date getDate() { return date; }

    public void setDate(Date date) { this.date = date; }

    public String getSource() { return source; }

    public void setSource(String source) { this.source = source; }

    public String getEvent() { return event; }

    public void setEvent(String event) { this.event = event; }

    public Boolean getFavourite() { return favourite; }

    public void setFavourite(Boolean favourite) { this.favourite = favourite; }

    public Boolean getAltered() { return altered; }

    public void setAltered(Boolean altered) { this.altered = altered; }

    public Integer getType() { return type; }

    public void setType(Integer type) { this.type = type; }

    public Boolean getReplaceFlag() { return replaceFlag; }

    public void setReplaceFlag(Boolean replaceFlag) { this.replaceFlag = replaceFlag; }

    public byte[] getPicture() { return picture; }

    public void setPicture(byte[] picture) { this.picture = picture; }

    /**
     * Matches any Temp with the same uniqueId regardless of its other fields; a null or non-Temp
     * argument returns false.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof Temp) {
            return ((Temp) object).uniqueId.equals(this.uniqueId);
        }
        return false;
    }
}
