package com.zalrelix.skin;

/**
 * Template of a tab component
 * @see ComponentTemplate
 */
public class ComponentTab extends ComponentTemplate
{
}
