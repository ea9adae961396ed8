/*
 * Defines one contract: implementers report whether they act as a section.
 */
package com.belbelio.edu.practice.listening.common;

public interface Item {
    public boolean isSection();
}
