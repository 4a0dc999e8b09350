/*
 * Declares nothing beyond IBrowserCanvas, so implementing it means implementing that interface.
 */
package com.melralix;

public interface ISafariBrowserCanvas extends IBrowserCanvas {
}
