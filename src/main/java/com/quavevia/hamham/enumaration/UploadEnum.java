/*
 * Upload kinds, each mapped to a numeric code from 1 to 3 in declaration order through getNumber.
 */
package com.quavevia.hamham.enumaration;

public enum UploadEnum {
    PROFIL_PHOTO(1),
    MEAL_PHOTO(2),
    MEAL_EDIT_PHOTO(3);

    private final int number;

    UploadEnum(int mNumber) {
        this.number = mNumber;
    }

    public int getNumber() {
        return number;
    }
}
