/*
 * Declares no members of its own beyond those of IBrowserCanvas.
 */
package com.melralix;

public interface IIEBrowserCanvas extends IBrowserCanvas {
}
