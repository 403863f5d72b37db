/*
 * Single callback that hands one integer position to the implementer.
 */
package com.quavevia.hamham.model;

public interface SiparislerimListener {

    void fragmentDegis(int position);

}
