/*
 * Declares no members; implementers such as ElementCollection carry their own contents.
 */
package com.melralix.dom;

public interface IElementCollection {
}
