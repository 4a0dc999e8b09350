package com.zalrelix.skin;

/**
 * Template of a button component
 * @see ComponentTemplate
 */
public class ComponentButton extends ComponentTemplate
{
}
