/*
 * Holds two values of one type as Primary and Secondary, and Equals compares two pairs without
 * regard to order.
 */
package com.mellevia.fashionbaby;

public class Pair<T> {

    private T Secondary;

    private T Primary;

    public T getSecondary() {
        return Secondary;
    }

    public void setSecondary(T secondary) {
        Secondary = secondary;
    }

    public T getPrimary() {
        return Primary;
    }

    public void setPrimary(T primary) {
        Primary = primary;
    }

    /**
     * Uses == on both sides, so objects match only by identity; (a, b) equals (b, a), and a null
     * rhs throws NullPointerException.
     */
    public boolean Equals(Pair<T> rhs) {
        return (Primary == rhs.Primary && Secondary == rhs.Secondary)
                || (Primary == rhs.Secondary && Secondary == rhs.Primary);
    }
}
