/*
 * Declares no members, so any class may implement it as is.
 */
package com.melralix.dom;

public interface IStyleRule {
}
