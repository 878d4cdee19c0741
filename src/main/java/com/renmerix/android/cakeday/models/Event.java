/*
 * Holds an optional header text, Person and Integer drawable id. Each constructor sets only the
 * fields it takes and leaves the rest null, so a reader must check which getters return non-null.
 */
package com.renmerix.android.cakeday.models;

public class Event {
    private String header;
    private Person person;
    private Integer drawable;

    public Event(String header) {
        this.header = header;
    }

    public Event(Person person) {
        this.person = person;
    }

    public Event(Integer drawable) {
        this.drawable = drawable;
    }

    public Event(String header, Integer drawable) {
        this.header = header;
        this.drawable = drawable;
    }

    public String getHeader() {
        return header;
    }

    public Person getPerson() { return person; }

    public void setPerson(Person person) { this.person = person;}

    public Integer getDrawable() { return drawable; }
}
