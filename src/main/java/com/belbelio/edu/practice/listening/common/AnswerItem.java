package com.belbelio.edu.practice.listening.common;

/**
 * One answer of a quiz question, with the question's correct answer to compare against.
 */
public class AnswerItem {

    private final String title;
    private final String correct;
    private boolean checked;

    public AnswerItem(String title, String correct) {
        this.title = title;
        this.correct = correct;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * True when this answer is the correct one.
     */
    public boolean compareValue() {
        return title.equals(correct);
    }
}
