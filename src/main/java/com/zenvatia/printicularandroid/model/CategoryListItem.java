package com.zenvatia.printicularandroid.model;

/**
 * The product categories the category screen lists.
 */
public enum CategoryListItem {
    PHOTO_PRINTS, CANVAS, POSTERS, WALL_ARTS, PRINT_PANELS, CARDS, PHOTO_MUGS, MAGNETS, PUZZLE
}
