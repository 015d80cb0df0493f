/*
 * Client-update states decoded from an integer code.
 */
package com.zaldalix.flimme.network;

public enum UpdateEnumeration
{
    INVALID, NO_UPDATE, UPDATE_AVAILABLE, UPDATE_NEEDED;

    /**
     * Codes are shifted by one against ordinals: 0 gives NO_UPDATE (ordinal 1) and 2 gives
     * UPDATE_NEEDED, while any other value, negatives included, gives INVALID.
     */
    public static UpdateEnumeration byOrdinal(int ord)
    {
        switch (ord)
        {
            case 0:
                return NO_UPDATE;
            case 1:
                return UPDATE_AVAILABLE;
            case 2:
                return UPDATE_NEEDED;
            default:
                return INVALID;
        }
    }
}
