package com.melralix.linux;

/**
 * A browser canvas shown in a popup window of its own.
 */
public interface IPopup {
}
