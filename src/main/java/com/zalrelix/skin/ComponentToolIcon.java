package com.zalrelix.skin;

/**
 * Template of a tool icon: a button drawn from its icon strip
 * @see ComponentTemplate
 */
public class ComponentToolIcon extends ComponentTemplate
{
}
