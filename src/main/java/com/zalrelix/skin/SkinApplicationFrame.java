package com.zalrelix.skin;

/**
 * Marks the application's own top-level frame.
 */
public interface SkinApplicationFrame
{
}
