/*
 * Has no methods, so implementing it puts no obligation on a class.
 */
package com.melralix.dom;

public interface IStyleSheet {
}
