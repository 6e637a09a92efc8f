/*
 * Mutable id, name and note triple read and written through plain accessors. The id is a boxed
 * Long, so getId returns null until setId runs.
 */
package com.belvilio.kai.corella.models.lookups;

/**
 * A lookup entry such as a content category or an age rank; note holds the extra text the
 * lookup carries, e.g. a category's search text.
 */
public class BaseLookup {
    private Long id;
    private String name;
    private String note;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    /**
     * The primitive long is boxed on assignment, so this setter never stores null.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
