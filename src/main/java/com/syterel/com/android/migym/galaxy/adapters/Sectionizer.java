package com.syterel.com.android.migym.galaxy.adapters;

/**
 * Names the section an item of a SimpleSectionAdapter belongs to.
 */
public interface Sectionizer<T> {

    String getSectionTitleForItem(T instance);
}
