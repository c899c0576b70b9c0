/*
 * Two constants; declaration order fixes their ordinals, with Tie being 1.
 */
package com.braretor.store.global;

public enum HUB{
    RankedRestaurantsWorking,
    Tie
}
