package com.zalrelix.skin;

/**
 * Template of a container component
 * @see ComponentTemplate
 */
public class ComponentContainer extends ComponentTemplate
{
}
