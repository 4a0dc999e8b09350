/*
 * Declares no methods; it only extends EventListener as a marker type.
 */
package com.melralix.event;

import java.util.EventListener;

public interface PrintListener extends EventListener {
}
