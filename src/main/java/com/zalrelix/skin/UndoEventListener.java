package com.zalrelix.skin;

/**
 * A document that is told when an UndoListener has undone or redone an edit on it.
 */
public interface UndoEventListener
{
	public void undoPerformed();
}
