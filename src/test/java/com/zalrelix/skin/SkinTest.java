/*
 * Loads one packed skin archive from the build folder, once for the whole class, and checks what
 * the skin's lookups return: frame templates and their components, string and integer tables,
 * images, and the bound expressions that ComponentBounds evaluates against a parent size.
 * TestBridge loads two language tables into the registry and resolves exactly one expression
 * token, test.gap, to 7; each of its other methods does nothing or returns null or false. The last
 * test parses an extra frames file from the class path into the same skin, and its entries are
 * then found next to the archive's own.
 */
package com.zalrelix.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loads the default skin that the build packs (install/skins/brockton.jar) and reads it back.
 */
public class SkinTest
{
	/**
	 * Built once in loadBuiltSkin and shared by every test; readsAnExtensionThroughAClassLoader
	 * adds entries to it, so tests that run later see those entries too.
	 */
	private static Skin skin;

	/**
	 * Bridge of the tests: registers the language tables as the program's bridge does, and knows
	 * the expression token "test.gap"
	 */
	static class TestBridge implements ApplicationBridge
	{
		public void initializeRegistry(SkinRegistry registry)
		{
			// Loads qnext before size into the registry that is handed in.
			registry.loadLanguage("qnext");
			registry.loadLanguage("size");
		}

		public Double evaluateExpressionToken(String token, JComponent component, Border border)
		{
			// The match is exact and case-sensitive, so "Test.Gap" gets null like any other token,
			// and ComponentBounds then rejects it as an unknown operand.
			return token.equals("test.gap") ? Double.valueOf(7) : null;
		}

		public void applicationClose() {}
		public void applicationRestart() {}
		public void applicationBrowser(String[] parameters, int length) {}
		public void applicationResource(String[] parameters, int length) {}
		public void setWindowRegion(SkinWindow window, int[][] regions) {}
		public void flashWindow(SkinWindow window, boolean status) {}
		public boolean getMaximizeRect(Rectangle rect) { return false; }
		public void registerWindow(Component component, SkinWindow window) {}
		public void unregisterWindow(Component component, SkinWindow window) {}
		public void synchronizeState(SkinFrame frame, ArrayList listeners) {}
		public boolean evaluateState(SkinFrame frame, String state) { return false; }
		public JFrame getApplicationFrame() { return null; }
		public SkinControlPaneBridge getControlPaneBridge(String name) { return null; }
		public void handleCommand(InstanceQuery instance, String[] commands, int length) {}
		public String browseForFolder(int flags, JFrame frame, String title, String initialPath) { return null; }
		public String[] getOpenFileName(int flags, JFrame frame, String title, String initialPath, String captions, String[] fileTypes, int defaultTypeIndex, boolean promptForOverwrite, boolean promptForFileCreate) { return null; }
		public String getSaveFileName(int flags, JFrame frame, String title, String initialPath, String captions, String[] fileTypes, int defaultTypeIndex) { return null; }
	}

	@BeforeClass
	public static void loadBuiltSkin() throws Exception
	{
		// the build folder holds test-classes and install/
		File build = new File(SkinTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
		skin = new Skin(new TestBridge(), new File(build, "install/skins/brockton.jar").getPath(), false, false);
	}

	@Test
	public void readsFrameStringImageAndBoundsOfTheDefaultSkin()
	{
		FrameTemplate title = skin.findFrameTemplate("Default.Title");
		assertEquals(26, title.getMargins()[1]);
		FrameComponent close = title.findComponentById("Title.Close");
		assertEquals("window:close", close.getAction());
		assertEquals("Title.Bar", close.getParent());
		assertTrue(skin.findTemplate(close.getTemplate()) instanceof ComponentButton);

		assertEquals("Online", skin.findStringTableEntry("node.label.online"));
		assertEquals(260, skin.findIntegerTableEntry("PS.CLOSE_WARN.width", 0));
		assertEquals(16, Skin.findImage("Image.User.Online").getIconWidth());

		// The close button's x expression, with no component and a 300 by 24 parent, is expected
		// to give 276, the parent width less 24.
		assertEquals(300 - 24, ComponentBounds.evaluate(close.getBounds().getX(), skin, null, new Dimension(300, 24)));
	}

	@Test
	public void evaluatesBoundExpressions()
	{
		Dimension parent = new Dimension(300, 120);
		// Multiplication binds before subtraction and a minus after an operator is unary: (300 -
		// 10) * 2 = 580, then 580 - (3 * -1) = 583.
		assertEquals(583, ComponentBounds.evaluate("(parent.width - 10) * 2 - 3 * -1", skin, null, parent));
		assertEquals(-1, ComponentBounds.evaluate("-1", skin, null, parent));
		// Operand names are matched without regard to case and need no spaces: 120 - 7 = 113, the
		// 7 coming from TestBridge.
		assertEquals(113, ComponentBounds.evaluate("Parent.Height-test.gap", skin, null, parent));

		JPanel self = new JPanel();
		self.setBounds(4, 6, 50, 20);
		// tag{this} names the component passed in, in either case; with bounds 4, 6, 50, 20 the
		// bottom edge y2 is 6 + 20 = 26, and 26 + 4 = 30.
		assertEquals(30, ComponentBounds.evaluate("tag{this}.y2+tag{THIS}.x", skin, self, parent));
		try
		{
			ComponentBounds.evaluate("parent.width-unknown.token", skin, null, parent);
			fail("an unknown operand must be rejected");
		}
		catch (IllegalArgumentException e)
		{
		}
	}

	@Test
	public void instanceBoundsFallBackToTheFrameAndThePreferredSize()
	{
		FramePanel frame = new FramePanel();
		// Only x and y are set on the frame's bounds, so the width and height must come from
		// elsewhere.
		frame.getBounds().setX("parent.width-30");
		frame.getBounds().setY("2");
		InstancePanel panel = new InstancePanel(skin, skin.findTemplate("Default.Panel"), frame, new java.awt.Insets(0, 0, 0, 0));
		panel.setPreferredSize(new Dimension(11, 12));
		JPanel parent = new JPanel(null);
		parent.setSize(100, 50);
		// The panel must sit in a parent before evaluate, because parent.width and parent.height
		// are read from the parent's actual 100 by 50 size.
		parent.add(panel);
		ComponentBounds own = new ComponentBounds();
		own.setWidth("parent.height");
		// x comes from the frame, 100 - 30 = 70, and y is 2; width comes from the own bounds,
		// parent.height = 50; height, set nowhere, falls back to the preferred 12.
		assertEquals(new Rectangle(70, 2, 50, 12), own.evaluate(skin, panel));
	}

	@Test
	public void readsAnExtensionThroughAClassLoader() throws SkinException
	{
		// The constructor does the parse, so the asserts read its results straight away; the
		// entries go into the shared skin.
		SkinParser parser = new SkinParser(skin, getClass().getClassLoader(), "frames.xml", "com/zalrelix/skin/extension", false, true, false);
		// The extension does not rename the skin it is merged into.
		assertEquals("brockton", skin.getName());
		assertEquals("Hello, %1", skin.findStringTableEntry("Extension.Greeting"));
		assertEquals(8, Skin.findImage("Extension.Mark").getIconWidth());

		FrameTemplate ft = skin.findFrameTemplate("EXTENSION");
		assertEquals(ft, parser.getFrames().get(0));
		assertEquals("EXTENSION_MORE", ft.getLinks().get(0));
		FrameComboBox choice = (FrameComboBox)ft.findComponentByTag("choice");
		// The ID is the frame name and the tag joined by a dot.
		assertEquals("EXTENSION.choice", choice.getID());
		assertEquals("box", choice.getParent());
		assertEquals(9, ((FrameItem)choice.getItems().get(1)).getValue());
		assertEquals("disable", choice.getStateActions("MODE=VIEW").get(0));
		// An unmatched state gives an empty list, not null.
		assertTrue(choice.getStateActions("Mode=Other").isEmpty());
		FrameImage picture = (FrameImage)ft.findComponentById("EXTENSION.picture");
		assertEquals(2, picture.getFrames());
		assertNotNull(picture.getImage());

		// The region for a 200 by 100 size yields one polygon, whose values at indexes 2 and 5 are
		// expected to follow the given width and height.
		int[][] polygon = ft.getSkinRegion().calculate(200, 100);
		assertEquals(1, polygon.length);
		assertEquals(200, polygon[0][2]);
		assertEquals(100, polygon[0][5]);
	}
}
