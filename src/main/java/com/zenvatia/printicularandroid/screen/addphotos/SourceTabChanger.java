package com.zenvatia.printicularandroid.screen.addphotos;

/**
 * Switches the home screen to the tab of a source.
 */
public interface SourceTabChanger {
    void changeSource(EnumSourceType sourceType);
}
