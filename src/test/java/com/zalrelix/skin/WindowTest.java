/*
 * Drives real windows of the packed skin on a display through java.awt.Robot: a sample dialog, a
 * template frame, a two-pane wizard and a control panel with two test panes. loadBuiltSkin loads
 * the skin archive and then parses the wizard, control panel and test pane descriptions from the
 * class path into the same skin. Each window is built on the event thread and opened through show,
 * which records it so closeWindows disposes it after the test; click and type wait until their
 * input has come back through the toolkit before the test reads any state. Recorder,
 * RecordingPaneBridge and PaneBridge capture the actions, pane lifecycle calls and bridge commands
 * that the asserts compare.
 */
package com.zalrelix.skin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Opens windows of the default skin that the build packs (install/skins/brockton.jar) on a
 * display (Xvfb here) and drives them with the mouse and keyboard.
 */
public class WindowTest
{
	/**
	 * Holds the skin archive plus the three descriptions parsed into it in loadBuiltSkin; shared
	 * by all tests.
	 */
	private static Skin skin;

	/**
	 * Moves the real pointer and keyboard, so the tests need a display.
	 */
	private static Robot robot;

	/**
	 * JUnit makes a new instance for each test, so this list holds only the current test's
	 * dialogs.
	 */
	private List opened = new ArrayList();

	/** Records every action that reaches it. */
	static class Recorder implements ApplicationCallback
	{
		List tokens = new ArrayList();
		List queries = new ArrayList();

		public void parseAction(InstanceQuery query, String[] tokens, int count)
		{
			// A caller that passes a longer buffer with a smaller count fails the test here.
			assertEquals(tokens.length, count);
			// The array is stored as passed, so the asserts can compare it whole with
			// assertArrayEquals.
			this.tokens.add(tokens);
			queries.add(query);
		}
	}

	/** Records the calls of the control panel on a pane's bridge. */
	static class RecordingPaneBridge extends Recorder implements SkinControlPaneBridge
	{
		/**
		 * The order of the lifecycle calls matters: the control panel test compares this list's
		 * toString with an expected sequence.
		 */
		List calls = new ArrayList();

		public boolean initialize(SkinControlPanel panel, FrameTemplate template)
		{
			calls.add("initialize " + template.getName());
			return true;
		}

		public InstanceQuery getInitialFocus() { return null; }
		public void show() { calls.add("show"); }
		public void hide() { calls.add("hide"); }
		public void activate() { calls.add("activate"); }
		public void deactivate() { calls.add("deactivate"); }
	}

	/** The test bridge, giving the control panes TEST_PANE_A and TEST_PANE_B their bridges. */
	static class PaneBridge extends SkinTest.TestBridge
	{
		/**
		 * Static, so the recorded tokens and calls gather across every test in the class.
		 */
		static RecordingPaneBridge alpha = new RecordingPaneBridge();
		static RecordingPaneBridge beta = new RecordingPaneBridge();

		/**
		 * handleCommand and applicationBrowser both add here, so the order of the performAction
		 * calls decides each entry's index.
		 */
		static List commands = new ArrayList();

		public SkinControlPaneBridge getControlPaneBridge(String name)
		{
			// Only these two pane names get a bridge; any other name gets null.
			return name.equals("TEST_PANE_A") ? alpha : name.equals("TEST_PANE_B") ? beta : null;
		}

		public void handleCommand(InstanceQuery instance, String[] tokens, int count)
		{
			commands.add(tokens);
		}

		public void applicationBrowser(String[] tokens, int count)
		{
			commands.add(tokens);
		}
	}

	@BeforeClass
	public static void loadBuiltSkin() throws Exception
	{
		File build = new File(WindowTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
		// PaneBridge replaces the plain test bridge so that the control panel's test panes find
		// bridges that record.
		skin = new Skin(new PaneBridge(), new File(build, "install/skins/brockton.jar").getPath(), false, false);
		// Each parser reads its file through the class loader and adds its frames to the same skin
		// in its constructor; the objects themselves are not kept.
		new SkinParser(skin, WindowTest.class.getClassLoader(), "wizard.xml", "qnext/resources/xml", false, true, false);
		new SkinParser(skin, WindowTest.class.getClassLoader(), "controlpanel.xml", "qnext/resources/xml", false, true, false);
		new SkinParser(skin, WindowTest.class.getClassLoader(), "panes.xml", "com/zalrelix/skin/window", false, true, false);
		// Creating the Robot throws when the environment is headless.
		robot = new Robot();
		// Waits 20 ms after each generated event so the display can keep up.
		robot.setAutoDelay(20);
	}

	@After
	public void closeWindows() throws Exception
	{
		// Disposal runs on the event thread, and invokeAndWait makes sure it has finished before
		// the next test starts.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < opened.size(); i++)
					((SkinDialog) opened.get(i)).dispose();
			}
		});
	}

	private SkinDialog show(final SkinDialog dialog) throws Exception
	{
		// Recorded before it is shown, so closeWindows disposes it even if a later wait throws.
		opened.add(dialog);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				dialog.setVisible(true);
			}
		});
		// Lets the event queue drain before the focus poll begins.
		robot.waitForIdle();
		// the window is mapped on the display once it has the focus
		for (int i = 0; i < 500 && !dialog.isFocused(); i++)
			Thread.sleep(20);
		// without a window manager the display may place the window elsewhere than the toolkit
		// believes, and the robot clicks where the toolkit says: a move by a pixel and back puts it there
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Point p = dialog.getLocation();
				dialog.setLocation(p.x + 1, p.y);
				dialog.setLocation(p);
			}
		});
		robot.waitForIdle();
		return dialog;
	}

	/**
	 * Clicks the middle of a component with the mouse, and waits until the click has come back
	 * from the display.
	 */
	private void click(Component c) throws InterruptedException
	{
		// A one-element array, because the anonymous listener can only write to a captured final
		// variable.
		final int[] released = new int[1];
		MouseAdapter counter = new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				released[0]++;
			}
		};
		// Added before the press, so a release that arrives quickly is not missed.
		c.addMouseListener(counter);
		Point p = c.getLocationOnScreen();
		robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// Waits up to 1000 * 10 ms = 10 s for the release to reach the component.
		for (int i = 0; i < 1000 && released[0] == 0; i++)
			Thread.sleep(10);
		robot.waitForIdle();
		// Removed afterwards so that repeated clicks do not stack counters on the same component.
		c.removeMouseListener(counter);
	}

	/**
	 * Types lower-case letters into the focused field, and waits until they have come back from
	 * the display.
	 */
	private void type(InstanceTextField field, String lowerCaseLetters) throws InterruptedException
	{
		for (int i = 0; i < lowerCaseLetters.length(); i++)
		{
			// Gives the key code of the character's own key; an upper-case letter would also need
			// Shift, hence the lower-case-only rule.
			int key = KeyEvent.getExtendedKeyCodeForChar(lowerCaseLetters.charAt(i));
			robot.keyPress(key);
			robot.keyRelease(key);
		}
		// Assumes the field started empty: it waits until its length reaches the number of letters
		// typed, for 10 s at most.
		for (int i = 0; i < 1000 && field.getText().length() < lowerCaseLetters.length(); i++)
			Thread.sleep(10);
		robot.waitForIdle();
	}

	private static SkinDialog dialog(final String frame, final ApplicationCallback callback) throws Exception
	{
		// Arrays carry the result and any exception out of the Runnable, whose run cannot throw a
		// checked exception.
		final SkinDialog[] result = new SkinDialog[1];
		final Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try
				{
					result[0] = new SkinDialog(skin, callback, null, frame, false, null);
				}
				catch (Exception e)
				{
					error[0] = e;
				}
			}
		});
		if (error[0] != null)
			throw error[0];
		return result[0];
	}

	@Test
	public void typedTextAndButtonActionReachTheDialogsCallback() throws Exception
	{
		final Recorder recorder = new Recorder();
		SkinDialog dialog = show(dialog("Default.Sample", recorder));
		SkinWindow window = dialog.getSkinContentPane();
		final InstanceTextField field = (InstanceTextField) window.findComponent("Default.Sample.name", InstanceTextField.class);
		InstanceButton ok = (InstanceButton) window.findComponent("Default.Sample.ok", InstanceButton.class);
		assertNull(window.findComponent("Default.Sample.ok", InstanceLabel.class));
		// The title label of the title row gets its text from the sample frame.
		assertEquals("Sample", ((InstanceLabel) window.findTaggedComponent("Title.Text")).getText());
		// the bound expressions are laid out against the parent: parent.width-20
		assertEquals(field.getParent().getWidth() - 20, field.getWidth());

		click(field);
		// The click only moves the focus; typing must wait for the field to own it, for up to 10
		// s.
		for (int i = 0; i < 500 && !field.isFocusOwner(); i++)
			Thread.sleep(20);
		assertTrue(field.isFocusOwner());
		type(field, "hello");
		click(ok);

		assertEquals("hello", field.getText());
		assertEquals(1, recorder.tokens.size());
		// The tokens are the word callback, the frame name and the button's own token.
		assertArrayEquals(new String[] {"callback", "Default.Sample", "ok"}, (String[]) recorder.tokens.get(0));
		// The query handed over is the button instance itself.
		assertSame(ok, recorder.queries.get(0));
	}

	@Test
	public void titleRowCloseButtonClosesTheWindowAndStatesReachTheFrame() throws Exception
	{
		SkinDialog dialog = show(dialog("Default.Sample", new Recorder()));
		// A state action is stored in the frame's state table under the lower-case name before the
		// equals sign, with the whole text as its value.
		dialog.performAction(null, "Mode=Edit");
		assertEquals("Mode=Edit", dialog.getStateTable().get("mode"));

		// The close button of the title row hides the dialog.
		click(dialog.getSkinContentPane().findComponent("Title.Close").getBaseComponent());
		assertFalse(dialog.isVisible());
	}

	@Test
	public void applicationAndBrowserActionsReachTheBridgeWithTheirTokens() throws Exception
	{
		SkinDialog dialog = dialog("Default.Sample", new Recorder());
		// Never shown: performAction works on a dialog that is not visible, and recording it here
		// still gets it disposed.
		opened.add(dialog);
		dialog.performAction(null, "app:LIVE:open");
		dialog.performAction(null, "browser:open:http://host/page");
		// The action text is split at each colon, and an app: action reaches handleCommand with
		// all its tokens.
		assertArrayEquals(new String[] {"app", "LIVE", "open"}, (String[]) PaneBridge.commands.get(0));
		// the bridge joins the tokens from index 2 again
		assertArrayEquals(new String[] {"browser", "open", "http", "//host/page"}, (String[]) PaneBridge.commands.get(1));
	}

	@Test
	public void templateSkinFrameWrapsItsContentInTheTitleRow() throws Exception
	{
		final JPanel content = new JPanel();
		content.setPreferredSize(new Dimension(200, 100));
		final SkinDialog[] result = new SkinDialog[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Built on the event thread; the null owner is cast to JFrame to choose that
				// overload.
				result[0] = skin.utility.createTemplateSkinFrame("Default.Title", "Hello", false, content, (JFrame) null);
			}
		});
		SkinDialog dialog = show(result[0]);
		// The content is placed straight into the skin window's content container.
		assertSame(dialog.getSkinContentPane().getContentContainer(), content.getParent());
		// It is laid out at its preferred size.
		assertEquals(new Dimension(200, 100), content.getSize());
		assertEquals("Hello", ((InstanceLabel) dialog.getSkinContentPane().findTaggedComponent("Title.Text")).getText());
	}

	/** First pane: a name field whose Enter action goes to the pane. */
	static class PaneOne extends WizardPane
	{
		Recorder actions = new Recorder();

		PaneOne(Wizard wizard)
		{
			super(wizard);
		}

		public void initialize()
		{
			// Puts this pane's frame into the wizard and makes this object the receiver of its
			// components' actions.
			parentWizard.setWizardPane("TEST_PANE_ONE", this);
			// By the asserts of the wizard test, the second flag enables Back and the third Next:
			// on this pane Back is off and Next is on.
			parentWizard.setControlStates(true, false, true, false);
		}

		public void processNext()
		{
			// Each step builds a new pane object instead of keeping the earlier one.
			new PaneTwo(parentWizard).initialize();
		}

		public void parseAction(InstanceQuery query, String[] tokens, int count)
		{
			// Delegates to a Recorder so that the test can read actions.tokens.
			actions.parseAction(query, tokens, count);
		}
	}

	/** Second pane: a summary label. */
	static class PaneTwo extends WizardPane
	{
		PaneTwo(Wizard wizard)
		{
			super(wizard);
		}

		public void initialize()
		{
			parentWizard.setWizardPane("TEST_PANE_TWO", this);
			// Back on and Next off, the reverse of pane one.
			parentWizard.setControlStates(true, true, false, true);
		}

		public void processBack()
		{
			// A fresh PaneOne, so the object kept in the test no longer receives the actions once
			// Back has been pressed.
			new PaneOne(parentWizard).initialize();
		}
	}

	@Test
	public void wizardStepsNextAndBackBetweenTwoPanes() throws Exception
	{
		final Wizard[] wizard = new Wizard[1];
		final PaneOne[] first = new PaneOne[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				wizard[0] = new Wizard(skin, null, "Steps", new Dimension(400, 300));
				((SkinDialog) wizard[0].getSkinFrame()).setModal(false);
				first[0] = new PaneOne(wizard[0]);
				first[0].initialize();
			}
		});
		SkinDialog dialog = show((SkinDialog) wizard[0].getSkinFrame());
		SkinWindow window = dialog.getSkinContentPane();
		// Components of a pane get a different ID inside the wizard; this call gives the ID to
		// look them up by.
		String fieldId = Wizard.convertComponentForChild("TEST_PANE_ONE.name");
		String labelId = Wizard.convertComponentForChild("TEST_PANE_TWO.summary");
		InstanceTextField field = (InstanceTextField) window.findComponent(fieldId, InstanceTextField.class);
		assertNotNull(field);
		// Pane one set the Back control off.
		assertFalse(window.findComponent("WIZARD.back").getBaseComponent().isEnabled());

		// the pane's own components report to the pane, not to the wizard
		field.postActionEvent();
		// postActionEvent fires the field's action, as Enter does.
		assertArrayEquals(new String[] {"callback", "TEST_PANE_ONE", "enter"}, (String[]) first[0].actions.tokens.get(0));

		click(window.findComponent("WIZARD.next").getBaseComponent());
		// After Next the first pane's components are gone from the window.
		assertNull(window.findComponent(fieldId));
		assertNotNull(window.findComponent(labelId, InstanceLabel.class));
		assertTrue(window.findComponent("WIZARD.back").getBaseComponent().isEnabled());
		assertFalse(window.findComponent("WIZARD.next").getBaseComponent().isEnabled());

		click(window.findComponent("WIZARD.back").getBaseComponent());
		assertNull(window.findComponent(labelId));
		assertNotNull(window.findComponent(fieldId, InstanceTextField.class));

		click(window.findComponent("WIZARD.cancel").getBaseComponent());
		// Cancel hides the wizard's dialog.
		assertFalse(dialog.isVisible());
	}

	@Test
	public void controlPanelSwitchesPanesAndRoutesTheirActionsToTheirBridges() throws Exception
	{
		final SkinControlPanel[] panel = new SkinControlPanel[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try
				{
					panel[0] = new SkinControlPanel(skin, null, "CONTROL.PANEL", false, null);
					panel[0].initialize();
				}
				catch (SkinException e)
				{
					// run cannot throw a checked exception, so SkinException is wrapped in an
					// unchecked one.
					throw new IllegalStateException(e);
				}
				panel[0].setAccessibleState(1);
			}
		});
		show(panel[0]);
		SkinWindow window = panel[0].getSkinContentPane();

		// The pane must come up and report success.
		assertTrue(activate(panel[0], "TEST_PANE_A"));
		InstanceTextField value = (InstanceTextField) window.findComponent("TEST_PANE_A.value", InstanceTextField.class);
		assertTrue(value.isShowing());
		// the pane fills the container inside its border; the field is parent.width-20 of it
		assertEquals(value.getParent().getWidth() - 20, value.getWidth());
		// The field's action reaches the bridge of its own pane.
		value.postActionEvent();
		assertArrayEquals(new String[] {"callback", "TEST_PANE_A", "apply"}, (String[]) PaneBridge.alpha.tokens.get(0));

		assertTrue(activate(panel[0], "TEST_PANE_B"));
		// Switching to the second pane hides the first pane's components.
		assertFalse(value.isShowing());
		assertTrue(window.findComponent("TEST_PANE_B.reset").getBaseComponent().isShowing());
		// The first pane is shown, then initialized with its template and activated; it is
		// deactivated when the second pane takes over.
		assertEquals("[show, initialize TEST_PANE_A, activate, deactivate]", PaneBridge.alpha.calls.toString());
		// The second pane gets the same start but is not deactivated, as it stays active.
		assertEquals("[show, initialize TEST_PANE_B, activate]", PaneBridge.beta.calls.toString());
	}

	/** Opens the pane on the event thread, as the program's menus do, and waits until it is laid out. */
	private static boolean activate(final SkinControlPanel panel, final String pane) throws Exception
	{
		final boolean[] result = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// activateRequest returns whether the pane came up.
				result[0] = panel.activateRequest(pane);
			}
		});
		// Waits for the events of the switch to be handled before the caller checks the layout.
		robot.waitForIdle();
		return result[0];
	}
}
