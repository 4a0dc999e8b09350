package qnext.external.services.common.gui.skin;

/**
 * The settings a service's window edits: a copy is taken before editing, and update moves the
 * edited values between the window and the stored settings.
 */
public interface GuiConfiguration {

	/** Moves the values: true takes them from the window into the settings, false the other way. */
	void update(boolean fromView);

	Object clone() throws CloneNotSupportedException;
}
