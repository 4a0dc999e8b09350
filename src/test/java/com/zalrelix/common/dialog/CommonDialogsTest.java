/*
 * Starts one core, skin and robot for the whole class, and each test then opens a dialog and
 * drives it as a user would. A dialog whose entry blocks is started on its own caller thread
 * through async, and result waits for its answer. Dialogs that answer through listeners are shown
 * on the event thread instead. noteOpenWindows notes the open windows before each test, so
 * nextDialog returns only windows that have appeared since, and each one once. The click and
 * typing helpers act through the shared robot and wait on the mouse counters filled by the toolkit
 * listener, so each step is handled before the dialog is read.
 */
package com.zalrelix.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.color.ColorChooserDialog;
import com.zalrelix.common.dialog.choosers.color.ColorIndexDialog;
import com.zalrelix.common.dialog.choosers.color.ColorIndexListener;
import com.zalrelix.common.dialog.choosers.file.FileChooserDialog;
import com.zalrelix.common.dialog.choosers.folder.FolderChooserDialog;
import com.zalrelix.common.dialog.choosers.font.FontChooserDialog;
import com.zalrelix.common.dialog.choosers.sound.SoundChooserDialog;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.common.dialog.common.IInputUI;
import com.zalrelix.common.dialog.common.IInputVerifier;
import com.zalrelix.common.dialog.find.FindDlg;
import com.zalrelix.common.dialog.find.FindDlgAnswer;
import com.zalrelix.common.dialog.overwrite.FileNameVerifier;
import com.zalrelix.common.dialog.overwrite.OverwriteDlg;
import com.zalrelix.common.dialog.overwrite.OverwriteItemFile;
import com.zalrelix.common.dialog.overwrite.OverwriteItemFileUnknown;
import com.zalrelix.common.dialog.progress.ProgressDialog;
import com.zalrelix.common.dialog.util.ExistingOnlyFileValidator;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerArray;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import qnext.services.api.SkinAPI;

/**
 * Opens each common dialog from its public entry on a display (Xvfb here), as a service does,
 * with the skin and services/commondialogs.jar that the build packs; a robot clicks and types in
 * it, and the test checks what the dialog hands back.
 */
public class CommonDialogsTest
{
	/**
	 * Made once for the class, and shared by the core for every test.
	 */
	@ClassRule
	public static TemporaryFolder installFolder = new TemporaryFolder();

	/**
	 * A new folder for each test, for the files the choosers and the overwrite dialog show.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static QNextServer core;

	private static SkinAPI api;

	private static Robot robot;

	/** The mouse presses and releases that the toolkit has dispatched, as they come back from the display. */
	private static final AtomicIntegerArray mouse = new AtomicIntegerArray(2);

	/**
	 * An instance field, so it is new for each test. noteOpenWindows fills it and nextDialog adds
	 * each dialog it returns, so later calls skip that dialog.
	 */
	private final List seen = new ArrayList();

	@BeforeClass
	public static void startCore() throws Exception
	{
		// The parent of the folder the test classes load from. The packed jar, the skin and the
		// classes folder are all looked up under it.
		File build = new File(CommonDialogsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
		// an install folder of its own, with the common dialogs' jar and no plug-in
		File install = installFolder.getRoot();
		new File(install, "services").mkdirs();
		Files.copy(new File(build, "install/services/commondialogs.jar").toPath(), new File(install, "services/commondialogs.jar").toPath());
		core = new QNextServer(null, new PublicKey[0], install.getPath() + "/", new File(build, "classes").getPath());
		// One Skin object serves as both the core's skin and its string table.
		core.skin = core.stringTable = new Skin(core.nodeListener, new File(build, "install/skins/brockton.jar").getPath(), false, false);
		api = new SkinAPI(core);
		robot = new Robot();
		// The robot waits 20 ms after each event it generates.
		robot.setAutoDelay(20);
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener()
		{
			public void eventDispatched(AWTEvent e)
			{
				// MOUSE_RELEASED is MOUSE_PRESSED + 1 in AWT, so the difference is 0 for a press
				// and 1 for a release, which are the two counter slots.
				if (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_RELEASED)
					mouse.incrementAndGet(e.getID() - MouseEvent.MOUSE_PRESSED);
			}
		}, AWTEvent.MOUSE_EVENT_MASK);
	}

	@Before
	public void noteOpenWindows()
	{
		seen.addAll(java.util.Arrays.asList(Window.getWindows()));
	}

	@AfterClass
	public static void stopCore() throws Exception
	{
		// Disposes every window still open, including dialogs a failed test left behind, before
		// the core shuts down.
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			windows[i].dispose();
		core.shutdown();
	}

	// --- driving the dialogs

	/** Runs a dialog's entry on a thread of its own, as a service calls it. */
	private static FutureTask async(Callable call)
	{
		// Wrapped in a FutureTask, so an exception thrown by the entry is thrown again by get and
		// fails the test.
		FutureTask task = new FutureTask(call);
		new Thread(task, "caller").start();
		return task;
	}

	private static Object result(FutureTask task) throws Exception
	{
		// After 60 s a TimeoutException fails the test instead of letting a dialog that never
		// answers hang it.
		return task.get(60, TimeUnit.SECONDS);
	}

	/** Waits for a skin dialog that was not open before and returns it, shown and laid out. */
	private SkinDialog nextDialog() throws Exception
	{
		// Polls up to 1200 times with a 50 ms sleep between rounds, about a minute, before
		// failing.
		for (int i = 0; i < 1200; i++)
		{
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++)
			{
				// The window must be a skin dialog, must be on screen and must not be in seen, so
				// an older dialog that is still open is never returned.
				if (windows[j] instanceof SkinDialog && windows[j].isShowing() && !seen.contains(windows[j]))
				{
					seen.add(windows[j]);
					robot.waitForIdle();
					nudge(windows[j]);
					// After the nudge, a pause and a second wait let the moves and any new layout
					// be handled before the caller reads or clicks the dialog.
					robot.delay(200);
					robot.waitForIdle();
					return (SkinDialog) windows[j];
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog opened");
	}

	/**
	 * Moves the window by a pixel and back: without a window manager the display may place a new
	 * window elsewhere than the toolkit believes, and the robot clicks where the toolkit says.
	 */
	private static void nudge(final Window window) throws Exception
	{
		// The location is changed on the event thread, and invokeAndWait returns only after both
		// moves are done.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Point p = window.getLocation();
				window.setLocation(p.x + 1, p.y);
				window.setLocation(p);
			}
		});
	}

	private static Component find(SkinDialog dialog, String id)
	{
		// The id is the assertion message, so a missing component is named in the failure.
		InstanceQuery query = dialog.getSkinContentPane().findComponent(id);
		assertNotNull(id, query);
		return query.getBaseComponent();
	}

	/** The first button of the window whose text is text. */
	private static AbstractButton button(Container container, String text)
	{
		for (int i = 0; i < container.getComponentCount(); i++)
		{
			Component c = container.getComponent(i);
			// Only showing buttons count, so a hidden button with the same text is passed over.
			// The search is depth first and returns the first match in component order.
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) && c.isShowing())
				return (AbstractButton) c;
			if (c instanceof Container)
			{
				AbstractButton b = button((Container) c, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	private static Component component(Container container, Class type)
	{
		for (int i = 0; i < container.getComponentCount(); i++)
		{
			Component c = container.getComponent(i);
			if (type.isInstance(c) && c.isShowing())
				return c;
			// Depth first like button; a child container that holds a match is searched again to
			// return that match.
			if (c instanceof Container && component((Container) c, type) != null)
				return component((Container) c, type);
		}
		return null;
	}

	private void click(Component c) throws Exception
	{
		// The whole bounds are passed, so the click lands on the centre of the component.
		clickAt(c, new Rectangle(0, 0, c.getWidth(), c.getHeight()), 1);
	}

	/**
	 * Clicks as a person does: once the display has the pointer on the component, the (last) press
	 * and the focus change it starts are handled before the release. A robot's quick release would
	 * otherwise come before the focus events, and a field's focus listener (the overwrite dialog's
	 * status) would act after the click's own answer.
	 */
	private void clickAt(Component c, Rectangle r, int count) throws Exception
	{
		// The first round always moves the pointer. Later rounds move it again, up to 500 times,
		// while the display does not yet report it over the component. The screen location is read
		// each round, so a window that moves is followed.
		for (int i = 0; i < 500 && (i == 0 || c.getMousePosition() == null); i++)
		{
			Point p = c.getLocationOnScreen();
			robot.mouseMove(p.x + r.x + r.width / 2, p.y + r.y + r.height / 2);
			robot.waitForIdle();
		}
		assertNotNull("the pointer is not on " + c, c.getMousePosition());
		// The counts are noted before pressing, so the waits measure only this click. For example,
		// with 4 presses already seen and count 2, the last release waits until the press count
		// reaches 6.
		int pressed = mouse.get(0), released = mouse.get(1);
		for (int i = 0; i < count; i++)
		{
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			// For a double click, only the last press is awaited before its release; the earlier
			// press is released at once.
			if (i == count - 1)
				waitForMouse(0, pressed + count);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		// The release count must grow by count, so every release of this click has been handled
		// before the method returns.
		waitForMouse(1, released + count);
	}

	/** Waits until the toolkit has handled this many presses (0) or releases (1), and what they set off. */
	private static void waitForMouse(int which, int count) throws Exception
	{
		// Up to 600 sleeps of 100 ms, about a minute. The final waitForIdle lets the events that
		// the clicks set off run.
		for (int i = 0; i < 600 && mouse.get(which) < count; i++)
			Thread.sleep(100);
		assertTrue("the click did not come back from the display", mouse.get(which) >= count);
		robot.waitForIdle();
	}

	/** Clicks into a text field, selects all of it and types over it. */
	private void typeInto(Component field, String text) throws Exception
	{
		click(field);
		// the keys go where the focus is, which the click moves to the field
		for (int i = 0; i < 3000 && !field.isFocusOwner(); i++)
			robot.delay(20);
		// Fails here if the click did not give the field focus, rather than typing into another
		// component.
		assertTrue(field.isFocusOwner());
		// Ctrl+A selects the field's text, so the typed text replaces its default instead of
		// adding to it.
		robot.keyPress(KeyEvent.VK_CONTROL);
		robot.keyPress(KeyEvent.VK_A);
		robot.keyRelease(KeyEvent.VK_A);
		robot.keyRelease(KeyEvent.VK_CONTROL);
		type(text);
		// the keys have reached the field before the next click reads it
		for (int i = 0; i < 600 && !text.equals(((JTextComponent) field).getText()); i++)
			Thread.sleep(100);
		assertEquals(text, ((JTextComponent) field).getText());
	}

	private void type(String text)
	{
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// Uppercase letters are sent as Shift plus the key of the lowercase letter. For
			// example, 'A' becomes Shift with the key for 'a'; digits and lowercase letters go
			// without Shift.
			boolean shift = Character.isUpperCase(c);
			int key = KeyEvent.getExtendedKeyCodeForChar(c == '.' ? c : Character.toLowerCase(c));
			if (shift)
				robot.keyPress(KeyEvent.VK_SHIFT);
			robot.keyPress(key);
			robot.keyRelease(key);
			if (shift)
				robot.keyRelease(KeyEvent.VK_SHIFT);
		}
		// The idle wait comes once, after all the keys, not after each key.
		robot.waitForIdle();
	}

	private void press(int key)
	{
		robot.keyPress(key);
		robot.keyRelease(key);
		robot.waitForIdle();
	}

	/** Clicks (count times) the list row whose text is item, scrolled into view first. */
	private void clickRow(final JList list, String item, int count) throws Exception
	{
		// The loop does not stop at a match, so if several rows have the same text the last one is
		// clicked.
		int[] index = {-1};
		for (int i = 0; i < list.getModel().getSize(); i++)
			if (list.getModel().getElementAt(i).toString().equals(item))
				index[0] = i;
		assertTrue(item, index[0] >= 0);
		// The cell bounds are in list coordinates and clickAt adds the list's screen position, so
		// they stay valid once the list has scrolled. Without scrolling, a row outside the
		// viewport would not be under the pointer.
		scrollTo(list, list.getCellBounds(index[0], index[0]));
		clickAt(list, list.getCellBounds(index[0], index[0]), count);
	}

	/** Scrolls the area of a component into view, as the user does with the scroll bar. */
	private void scrollTo(final JComponent c, final Rectangle r) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Called on the event thread by invokeAndWait, and the idle wait lets the repaint
				// finish before a click.
				c.scrollRectToVisible(r);
			}
		});
		robot.waitForIdle();
	}

	private static File file(File dir, String name) throws Exception
	{
		// Each file holds its own name as content, so no file is empty.
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(name.getBytes());
		out.close();
		return f;
	}

	// --- the dialogs

	@Test
	public void messageBoxHandsBackThePressedButton() throws Exception
	{
		FutureTask answer = async(new Callable()
		{
			public Object call()
			{
				// Wrapped in an Integer because the Callable must return an object.
				return new Integer(CommonDialog.showYesNoCancelDialog(api, null, "Save", "Save the changes?"));
			}
		});
		SkinDialog dialog = nextDialog();
		// The Yes button must be present, and then No is pressed.
		assertNotNull(button(dialog, "Yes"));
		click(button(dialog, "No"));
		assertEquals(CommonDialog.NO, ((Integer) result(answer)).intValue());
		// Once the answer comes back, the dialog must be hidden.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void closingAMessageBoxCountsAsCancel() throws Exception
	{
		FutureTask answer = async(new Callable()
		{
			public Object call()
			{
				return Boolean.valueOf(CommonDialog.showOkCancelDialog(api, null, "Go", "Go on?"));
			}
		});
		// Presses the skin title bar's close button instead of any answer button.
		click(find(nextDialog(), "Title.Close"));
		assertEquals(Boolean.FALSE, result(answer));
	}

	@Test
	public void inputDialogHandsBackTheTypedText() throws Exception
	{
		FutureTask answer = async(new Callable()
		{
			public Object call()
			{
				return CommonDialog.showInputDialog(api, null, "Name", "Your name:", "someone");
			}
		});
		SkinDialog dialog = nextDialog();
		// Replaces the default "someone" with the typed name.
		typeInto(component(dialog, JTextComponent.class), "Alice");
		click(button(dialog, "OK"));
		assertEquals("Alice", result(answer));
	}

	@Test
	public void refusedInputKeepsTheDialogOpen() throws Exception
	{
		final List asked = new ArrayList();
		FutureTask answer = async(new Callable()
		{
			public Object call()
			{
				return CommonDialog.showInputDialog(api, null, "Number", "A number:", null, "", new IInputVerifier()
				{
					public boolean verify(int result, IInputUI ui)
					{
						asked.add(ui.getInput());
						// Cancel is always accepted, and otherwise only digits are. For example,
						// "abc" is refused and "42" is accepted.
						return result == CommonDialog.CANCEL || ((String) ui.getInput()).matches("[0-9]+");
					}
				});
			}
		});
		SkinDialog dialog = nextDialog();
		typeInto(component(dialog, JTextComponent.class), "abc");
		click(button(dialog, "OK"));
		// The refused input must leave the dialog open for a second try.
		assertTrue(dialog.isShowing());
		typeInto(component(dialog, JTextComponent.class), "42");
		click(button(dialog, "OK"));
		assertEquals("42", result(answer));
		// The verifier's first call is expected to see the refused text.
		assertEquals("abc", asked.get(0));
	}

	@Test
	public void overwriteDialogHandsBackARenameAfterARefusedName() throws Exception
	{
		File dir = folder.getRoot();
		final File existing = file(dir, "photo.jpg");
		// taken.jpg already exists in the folder the FileNameVerifier is given, so the test
		// expects that name to be refused.
		file(dir, "taken.jpg");
		// The dialog is built from the existing file and an incoming item named photo.jpg with
		// size 2048, with "photo(1).jpg" as the suggested new name.
		final OverwriteDlg dlg = new OverwriteDlg(api, null, new OverwriteItemFile(api, existing),
				new OverwriteItemFileUnknown(api, "photo.jpg", null, new Long(2048), new Date()), "photo(1).jpg",
				new FileNameVerifier(api, dir));
		FutureTask answer = async(new Callable()
		{
			public Object call()
			{
				return new Integer(dlg.show());
			}
		});
		SkinDialog dialog = nextDialog();
		Component field = find(dialog, "IDF_OVERWRITE_DIALOG_PANEL.TextEdit.Rename");
		// The suggested name is expected to be filled into the rename field when the dialog opens.
		assertEquals("photo(1).jpg", ((JTextComponent) field).getText());
		typeInto(field, "taken.jpg");
		click(find(dialog, "IDF_OVERWRITE_DIALOG_PANEL.Button.Rename"));
		Component status = find(dialog, "IDF_OVERWRITE_DIALOG_PANEL.Label.Status");
		// The refused name must show the status label and keep the dialog open.
		assertTrue(status.isVisible());
		assertTrue(dialog.isShowing());
		typeInto(field, "kept.jpg");
		click(find(dialog, "IDF_OVERWRITE_DIALOG_PANEL.Button.Rename"));
		assertEquals(OverwriteDlg.ANSWER_RENAME, ((Integer) result(answer)).intValue());
		// After a rename is accepted, the accepted name can be read back from the dialog.
		assertEquals("kept.jpg", dlg.getNewName());
	}

	@Test
	public void overwriteDialogWithoutRenameHandsBackTheButton() throws Exception
	{
		// Built with no suggested name and no verifier, and the test expects the Rename button to
		// be hidden.
		final OverwriteDlg dlg = new OverwriteDlg(api, null, new OverwriteItemFile(api, file(folder.getRoot(), "a.txt")),
				new OverwriteItemFileUnknown(api, "a.txt"));
		FutureTask answer = async(new Callable()
		{
			public Object call()
			{
				return new Integer(dlg.show());
			}
		});
		SkinDialog dialog = nextDialog();
		assertFalse(find(dialog, "IDF_OVERWRITE_DIALOG_PANEL.Button.Rename").isVisible());
		click(find(dialog, "IDF_OVERWRITE_DIALOG_PANEL.Button.SkipAll"));
		assertEquals(OverwriteDlg.ANSWER_SKIP_ALL, ((Integer) result(answer)).intValue());
	}

	@Test
	public void fileChooserHandsBackTheFileChosenInASubfolder() throws Exception
	{
		final File dir = folder.newFolder("music");
		File sub = new File(dir, "live");
		sub.mkdir();
		file(dir, "other.wav");
		// The tree is music/other.wav, music/live/song.wav and music/live/notes.txt. The chosen
		// file is one level down.
		final File chosen = file(sub, "song.wav");
		file(sub, "notes.txt");
		FutureTask answer = async(new Callable()
		{
			public Object call()
			{
				return FileChooserDialog.showCustomDialog(api, null, null, null, dir, false, null, null, null, 0);
			}
		});
		SkinDialog dialog = nextDialog();
		// The list's id ends with the chooser's instance number.
		JList list = (JList) find(dialog, "IDF_FILE_CHOOSER_PANEL.List.Files." + chooserNumber(dialog));
		// A double click on the folder row is expected to open it, so the next row is looked up in
		// the new listing.
		clickRow(list, "live", 2);
		clickRow(list, "song.wav", 1);
		click(button(dialog, "Open"));
		File[] files = (File[]) result(answer);
		assertEquals(1, files.length);
		// Exactly one file comes back, and it is the one clicked.
		assertEquals(chosen, files[0]);
	}

	@Test
	public void fileChooserRefusesAFileTheValidatorRefuses() throws Exception
	{
		final File dir = folder.newFolder("save");
		FutureTask answer = async(new Callable()
		{
			public Object call()
			{
				// The validator is given a preset name, "missing.wav", that does not exist in the
				// empty folder.
				return FileChooserDialog.showCustomDialog(api, null, "Pick", "Take", dir, false, null,
						ExistingOnlyFileValidator.getInstance(), "missing.wav", 0);
			}
		});
		SkinDialog dialog = nextDialog();
		click(button(dialog, "Take"));
		// The error is a second new window. The chooser is already in seen, so nextDialog returns
		// the error dialog.
		SkinDialog error = nextDialog();
		click(button(error, "OK"));
		assertTrue(dialog.isShowing());
		click(find(dialog, "IDF_CHOOSER_DIALOG.Button.Cancel"));
		// Cancel makes the entry return null.
		assertNull(result(answer));
	}

	@Test
	public void deletingAFolderInTheFileChooserLeavesWhatALinkInItPointsAt() throws Exception
	{
		final File dir = folder.newFolder("files");
		File old = new File(dir, "old");
		old.mkdir();
		file(dir, "notes.txt");
		File kept = file(folder.newFolder("elsewhere"), "kept.txt");
		// The folder to delete holds a symbolic link to another folder. The test expects the
		// linked folder's file to remain after the delete.
		Files.createSymbolicLink(new File(old, "link").toPath(), kept.getParentFile().toPath());
		FutureTask answer = async(new Callable()
		{
			public Object call()
			{
				return FileChooserDialog.showCustomDialog(api, null, null, null, dir, false, null, null, null, 0);
			}
		});
		SkinDialog dialog = nextDialog();
		String n = chooserNumber(dialog);
		clickRow((JList) find(dialog, "IDF_FILE_CHOOSER_PANEL.List.Files." + n), "old", 1);
		click(find(dialog, "IDF_FILE_CHOOSER_PANEL.Button.Delete." + n));
		// The delete asks for confirmation in a dialog of its own.
		click(button(nextDialog(), "Yes"));
		// The folder may be deleted after the click returns, so its absence is polled for up to
		// about a minute.
		for (int i = 0; i < 600 && old.exists(); i++)
			Thread.sleep(100);
		assertFalse(old.exists());
		assertTrue(kept.exists());
		click(find(dialog, "IDF_CHOOSER_DIALOG.Button.Cancel"));
		assertNull(result(answer));
	}

	/** The instance number of the chooser panel in a chooser dialog (the ids of its components end with it). */
	private static String chooserNumber(SkinDialog dialog)
	{
		List instances = dialog.getSkinContentPane().getInstances();
		for (int i = 0; i < instances.size(); i++)
		{
			InstanceQuery query = (InstanceQuery) instances.get(i);
			String id = (query.getFrameComponent() == null) ? null : query.getFrameComponent().getID();
			// The id must be capitals and underscores ending in _PANEL, then a dot, any text, a
			// dot and digits. For example, "IDF_FILE_CHOOSER_PANEL.List.Files.3" gives "3".
			if (id != null && id.matches("IDF_[A-Z_]+_PANEL\\..*\\.[0-9]+"))
				return id.substring(id.lastIndexOf('.') + 1);
		}
		throw new AssertionError("no chooser panel");
	}

	@Test
	public void folderChooserHandsBackTheClickedFolder() throws Exception
	{
		final File first = folder.newFolder("first");
		File second = folder.newFolder("second");
		FutureTask answer = async(new Callable()
		{
			public Object call()
			{
				return FolderChooserDialog.showDialog(api, null, first);
			}
		});
		SkinDialog dialog = nextDialog();
		JTree tree = (JTree) component(dialog, JTree.class);
		TreePath selected = tree.getSelectionPath();
		// The start folder is expected to be selected when the dialog opens.
		assertNotNull(selected);
		TreePath sibling = null;
		// The last row named "second" is the one used.
		for (int row = 0; row < tree.getRowCount(); row++)
			if (tree.getPathForRow(row).getLastPathComponent().toString().equals("second"))
				sibling = tree.getPathForRow(row);
		assertNotNull(sibling);
		// The path bounds are in tree coordinates, as clickAt expects.
		scrollTo(tree, tree.getPathBounds(sibling));
		clickAt(tree, tree.getPathBounds(sibling), 1);
		click(button(dialog, "OK"));
		assertEquals(second, result(answer));
	}

	@Test
	public void colourChooserHandsBackTheTypedColour() throws Exception
	{
		FutureTask answer = async(new Callable()
		{
			public Object call()
			{
				// Starts at white (255, 255, 255), so typing 0 into green and blue leaves red
				// alone and gives (255, 0, 0).
				return ColorChooserDialog.showDialog(api, null, Color.WHITE, 0);
			}
		});
		SkinDialog dialog = nextDialog();
		String n = chooserNumber(dialog);
		typeInto(find(dialog, "IDF_COLOR_CHOOSER_PANEL.TextField.Green." + n), "0");
		typeInto(find(dialog, "IDF_COLOR_CHOOSER_PANEL.TextField.Blue." + n), "0");
		click(button(dialog, "OK"));
		assertEquals(new Color(255, 0, 0), result(answer));
	}

	@Test
	public void paletteHandsBackTheClickedColour() throws Exception
	{
		final Color[] picked = {null};
		final Color[] colors = {Color.BLACK, Color.RED, Color.GREEN, Color.BLUE};
		// Shown from the event thread, and the choice comes back through the listener, not as a
		// return value.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				new ColorIndexDialog(api, null, colors, 2, new ColorIndexListener()
				{
					public void colorSelected(Color color, int index)
					{
						picked[0] = color;
					}
				}).show(0, null);
			}
		});
		SkinDialog dialog = nextDialog();
		Container palette = (Container) find(dialog, "IDF_COLOR_INDEX_DIALOG.Panel.Palette");
		// The palette's fourth child is expected to hold the fourth colour, blue.
		Component blue = palette.getComponent(3);
		// A width above 0 shows the palette has been laid out, so the click has somewhere to land.
		assertTrue(blue.getWidth() > 0);
		click(blue);
		assertEquals(Color.BLUE, picked[0]);
		// Picking a colour is expected to close the palette.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void fontChooserHandsBackTheChosenFontAndSize() throws Exception
	{
		FutureTask answer = async(new Callable()
		{
			public Object call()
			{
				return FontChooserDialog.showDialog(api, null, new Font("SansSerif", Font.PLAIN, 12), 0);
			}
		});
		SkinDialog dialog = nextDialog();
		String n = chooserNumber(dialog);
		clickRow((JList) find(dialog, "IDF_FONT_CHOOSER_PANEL.List.Families." + n), "Serif", 1);
		// The size field's 12 is replaced with 20.
		typeInto(find(dialog, "IDF_FONT_CHOOSER_PANEL.TextField.Size." + n), "20");
		click(button(dialog, "OK"));
		Font font = (Font) result(answer);
		assertEquals("Serif", font.getFamily());
		assertEquals(20, font.getSize());
	}

	@Test
	public void soundChooserHandsBackTheChosenSound() throws Exception
	{
		FutureTask answer = async(new Callable()
		{
			public Object call()
			{
				// The keys passed in are what comes back. Table row 1 is expected to be the second
				// key.
				return SoundChooserDialog.showDialog(api, null, new String[] {"Sound.Ring", "Sound.Message"}, 0);
			}
		});
		SkinDialog dialog = nextDialog();
		JTable table = (JTable) find(dialog, "IDF_SOUND_CHOOSER_PANEL.Table.Sounds." + chooserNumber(dialog));
		// The rectangle of row 1, column 0, in table coordinates.
		clickAt(table, table.getCellRect(1, 0, true), 1);
		click(button(dialog, "OK"));
		assertEquals("Sound.Message", result(answer));
	}

	@Test
	public void findDialogHandsBackTheRequest() throws Exception
	{
		// Opens with "old" as the text, "older" as a history entry, all three flags off and the
		// direction forward.
		final FindDlg dlg = new FindDlg(api, (Component) null, "old", new String[] {"older"}, false, false, false,
				FindDlg.DIRECTION_FORWARD);
		FutureTask answer = async(new Callable()
		{
			public Object call()
			{
				return dlg.showAndWait();
			}
		});
		SkinDialog dialog = nextDialog();
		// The dummy panel is expected to be hidden.
		assertFalse(find(dialog, "IDF_FIND_DIALOG_PANEL.Panel.Dummy").isVisible());
		// The combo box's editor component is the text field that keys go into.
		typeInto(((javax.swing.JComboBox) find(dialog, "IDF_FIND_DIALOG_PANEL.TextEdit.Find")).getEditor().getEditorComponent(),
				"needle");
		click(find(dialog, "IDF_FIND_DIALOG_PANEL.CheckBox.CaseSensitive"));
		click(find(dialog, "IDF_FIND_DIALOG_PANEL.RadioButton.Backward"));
		click(find(dialog, "IDF_FIND_DIALOG_PANEL.Button.FindNext"));
		FindDlgAnswer request = (FindDlgAnswer) result(answer);
		// Find Next is expected to give the result 0.
		assertEquals(0, request.getResult());
		assertEquals("needle", request.getText());
		assertTrue(dlg.isCaseSensitive());
		assertEquals(FindDlg.DIRECTION_BACKWARD, dlg.getDirection());
	}

	@Test
	public void cancelledProgressTellsItsListeners() throws Exception
	{
		final ProgressDialog[] progress = {null};
		final List heard = new ArrayList();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				progress[0] = new ProgressDialog(api, "Copying files", null, (Component) null);
				progress[0].addCancelActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						heard.add("cancel");
					}
				});
				// The hide listener is passed to show, and the cancel listener was added
				// beforehand, so both are in place before the user can press Cancel.
				progress[0].show(0, new IHideListener()
				{
					public void hidden(AbstractShowable dlg)
					{
						heard.add("hidden");
					}
				});
			}
		});
		SkinDialog dialog = nextDialog();
		// The progress is set from the test thread once the dialog is up, and the idle wait lets
		// any repaint run before the click.
		progress[0].setProgress(50);
		robot.waitForIdle();
		click(find(dialog, "IDF_PROGRESS_DIALOG.Button.Cancel"));
		// The cancel listener must run before the hide listener, and both before the dialog is
		// gone.
		assertEquals("cancel", heard.get(0));
		assertEquals("hidden", heard.get(1));
		assertFalse(dialog.isShowing());
	}
}
