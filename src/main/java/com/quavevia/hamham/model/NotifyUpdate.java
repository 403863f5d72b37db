/*
 * Single callback that carries one boolean flag to the implementer.
 */
package com.quavevia.hamham.model;

public interface NotifyUpdate {

    public void iChangeFragment(boolean degis);
}
