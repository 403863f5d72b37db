/*
 * Declares a one-method callback that hands a single int to whoever implements it.
 */
package com.quavevia.hamham.model;

public interface AdapterFragmentConnect {
    public void tiklandi(int YemekID);
}
