package com.zalrelix.skin;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Undo and redo for a text component: records the edits of its document (following a document
 * change) and binds Ctrl+Z and Ctrl+Y to the "undo" and "redo" actions of the component. After an
 * undo or redo a document that is an UndoEventListener is told.
 */
public class UndoListener extends UndoManager implements UndoableEditListener, PropertyChangeListener
{
	private JTextComponent component = null;

	/** While set, edits of the document are not recorded. */
	private boolean ignore = false;

	/** While coalescing, edits are gathered into this one edit. */
	private CompoundEdit coalesced = null;

	public UndoListener(JTextComponent component)
	{
		this.component = component;
		component.getDocument().addUndoableEditListener(this);
		component.addPropertyChangeListener("document", this);
		component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
		component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
		component.getActionMap().put("undo", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				setCoalesce(false);
				if (canUndo())
					undo();
			}
		});
		component.getActionMap().put("redo", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (canRedo())
					redo();
			}
		});
	}

	/**
	 * Stops listening to the component and its document.
	 */
	public void release()
	{
		component.getDocument().removeUndoableEditListener(this);
		component.removePropertyChangeListener("document", this);
	}

	/**
	 * Follows the component to its new document, forgetting the edits of the old one.
	 */
	public void propertyChange(PropertyChangeEvent e)
	{
		if (e.getOldValue() instanceof Document)
			((Document) e.getOldValue()).removeUndoableEditListener(this);
		if (e.getNewValue() instanceof Document)
			((Document) e.getNewValue()).addUndoableEditListener(this);
		clear();
	}

	public void undoableEditHappened(UndoableEditEvent e)
	{
		if (ignore)
			return;
		add(e.getEdit());
	}

	/**
	 * Records an edit, into the coalesced edit while coalescing.
	 */
	public synchronized void add(UndoableEdit edit)
	{
		if (coalesced != null)
			coalesced.addEdit(edit);
		else
			addEdit(edit);
	}

	/**
	 * Sets whether edits of the document are ignored.
	 */
	public void setIgnore(boolean ignore)
	{
		this.ignore = ignore;
	}

	/**
	 * Starts gathering edits into one (true), or ends it (false).
	 */
	public synchronized void setCoalesce(boolean coalesce)
	{
		if (coalesce && coalesced == null)
		{
			coalesced = new CompoundEdit();
			addEdit(coalesced);
		}
		else if (!coalesce && coalesced != null)
		{
			coalesced.end();
			coalesced = null;
		}
	}

	/**
	 * Forgets every recorded edit.
	 */
	public synchronized void clear()
	{
		if (coalesced != null)
		{
			coalesced.end();
			coalesced = null;
		}
		discardAllEdits();
	}

	public synchronized void undo()
	{
		setCoalesce(false);
		super.undo();
		notifyDocument();
	}

	public synchronized void redo()
	{
		setCoalesce(false);
		super.redo();
		notifyDocument();
	}

	private void notifyDocument()
	{
		if (component.getDocument() instanceof UndoEventListener)
			((UndoEventListener) component.getDocument()).undoPerformed();
	}
}
