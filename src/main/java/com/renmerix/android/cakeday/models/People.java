/*
 * Wraps an ArrayList of Person so the whole list can travel through an Android Parcel as one
 * object.
 */
package com.renmerix.android.cakeday.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class People implements Parcelable {
    private final ArrayList<Person> people;

    /**
     * Rebuilds the list written by writeToParcel using Person.CREATOR; both sides must keep the
     * same typed-list format.
     */
    protected People(Parcel in) {
        people = new ArrayList<>();
        in.readTypedList(people, Person.CREATOR);
    }

    public People(ArrayList<Person> people) {
        this.people = people;
    }

    public static final Creator<People> CREATOR = new Creator<People>() {
        @Override
        public People createFromParcel(Parcel in) {
            return new People(in);
        }

        @Override
        public People[] newArray(int size) {
            return new People[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(people);
    }

    /**
     * Returns the held list itself, so changes made through it show in this object and in what it
     * writes to a Parcel.
     */
    public ArrayList<Person> getPeople() { return people; }
}
