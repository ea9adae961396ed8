/*
 * A menu row with a title and a subtitle. isSection() returns false, which marks it as an entry
 * rather than a header.
 */
package com.belbelio.edu.practice.listening.common;

public class EntryItem implements Item {

    private final String title;
    private final String subtitle;

    public EntryItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
