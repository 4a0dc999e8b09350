package com.bravirel.jbuddy.format;

/**
 * A record of the format layer, as a Command hands it out.
 */
public class Packet {
}
