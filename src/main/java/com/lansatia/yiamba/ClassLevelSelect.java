/*
 * Pairs a level number with the points recorded for it.
 */
package com.lansatia.yiamba;

public class ClassLevelSelect {

    // μεταβλητές
    int level;
    int points;

    // constructor
    public ClassLevelSelect(int level, int points) {
        this.level = level;
        this.points = points;
    }

}
