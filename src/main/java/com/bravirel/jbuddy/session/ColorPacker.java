package com.bravirel.jbuddy.session;

/**
 * Packs three byte-sized values into a single integer, either in the
 * given order or in reverse order.
 */
public class ColorPacker {

    /**
     * Constructs an instance of this class on three integer values, such as
     * the red, green and blue parts of a color.
     *
     * @param first  the value placed in bits 16-23 by {@link #packForward()}.
     * @param second the value placed in bits 8-15.
     * @param third  the value placed in the lowest bits by {@link #packForward()}.
     */
    public ColorPacker(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Forms an integer from three parameter in order "RGB".
     *
     * @return the mixed color in order red-green-blue.
     */
    public int packForward() {
        return (first << RED_SHIFT) | (second << GREEN_SHIFT) | third;
    }

    /**
     * Forms an integer from three parameter in order "BGR".
     *
     * @return the mixed color in order blue-green-red.
     */
    public int packReverse() {
        return (third << RED_SHIFT) | (second << GREEN_SHIFT) | first;
    }
    private int first, second, third;
    private static final int
            RED_SHIFT = 16,
            GREEN_SHIFT = 8;

}
