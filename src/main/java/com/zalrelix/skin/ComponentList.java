package com.zalrelix.skin;

/**
 * Template of a list component
 * @see ComponentTemplate
 */
public class ComponentList extends ComponentTemplate
{
}
