/*
 * Adds no members to IBrowserCanvas; it only names another canvas type.
 */
package com.melralix;

public interface IMozillaBrowserCanvas extends IBrowserCanvas {
}
