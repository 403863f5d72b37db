/*
 * Holds the account fields that every user kind shares: id, name, surname, email and a numeric
 * type, each behind a plain getter and setter. It is Serializable, so a whole instance can be
 * written out and read back. Subclasses must supply both createUserType variants: one is given a
 * response string, the other an offline flag, and each gets a Context.
 */
package com.quavevia.hamham.model;

import android.content.Context;

import java.io.Serializable;

public abstract class User implements Serializable {
    private int userID;
    private String name;
    private String surName;
    private String email;
    /**
     * A bare int; the setter accepts any value without a range check.
     */
    private int userType;

    public abstract void createUserType(String response, Context context);

    public abstract void createUserType(boolean offlineMod, Context context);

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurName() {
        return surName;
    }

    public void setSurName(String surName) {
        this.surName = surName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
