/*
 * Declares an empty package-private class that has no fields, constructors or methods.
 */
package qnext.external.services.jukebox.client.gui;

class PlayerMenu$1
{
}
