package com.renmerix.android.cakeday.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity
public class Person implements Parcelable {
    /**
     * Starts non-null so that equals can dereference it on freshly built instances; an empty id
     * marks the end-of-list placeholder.
     */
    @PrimaryKey
    @NonNull
    private String uniqueId = "";
    private String name;
    private Date date;
    private String source;
    private String event;
    private Boolean favourite, altered;
    // 0 for an ordinary event; 1 and 2 for events linked to the user's own profile.
    private Integer type;
    private byte[] picture;

    public Person() {}

    /**
     * Copies references only: the Date and the picture array end up shared with the source.
     */
    public Person(Person person) {
        this.uniqueId = person.getUniqueId();
        this.name = person.getName();
        this.date = person.getDate();
        this.source = person.getSource();
        this.event = person.getEvent();
        this.favourite = person.getFavourite();
        this.altered = person.getAltered();
        this.type = person.getType();
        this.picture = person.getPicture();
    }

    /**
     * Reads must follow writeToParcel in exactly the same order and types.
     */
    protected Person(Parcel in) {
        uniqueId = in.readString();
        name = in.readString();
        // The date travels as epoch milliseconds.
        date = new Date(in.readLong());
        source = in.readString();
        event = in.readString();
        favourite = in.readInt() != 0;
        altered = in.readInt() != 0;
        type = in.readInt();
        picture = in.createByteArray();
    }

    public static final Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * date, favourite, altered and type must be non-null here; name, event and picture may be null.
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
        parcel.writeByteArray(picture);
    }

    @NonNull
    public String getUniqueId() { return uniqueId; }

    public void setUniqueId(@NonNull String uniqueId) { this.uniqueId = uniqueId; }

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

    public byte[] getPicture() { return picture; }

    public void setPicture(byte[] picture) { this.picture = picture; }

    /**
     * The myProfile column that PersonDao filters on follows type, which is what callers set when
     * they link or unlink an event: 1 for types 1 and 2, 0 for ordinary events.
     */
    public int getMyProfile() { return type != null && type > 0 ? 1 : 0; }

    /**
     * Equality depends on uniqueId alone, so callers find copies again with indexOf and remove.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof Person) {
            return ((Person) object).uniqueId.equals(this.uniqueId);
        }
        return false;
    }
}
