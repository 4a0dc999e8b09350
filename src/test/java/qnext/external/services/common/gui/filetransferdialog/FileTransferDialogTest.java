package qnext.external.services.common.gui.filetransferdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinParser;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.SkinProviderFactory;
import qnext.external.services.common.gui.filetransferdialog.rows.TransferTableModel;
import qnext.external.services.common.gui.filetransferdialog.skin.TransferDialogView;
import qnext.external.services.common.gui.table.value.DateValue;
import qnext.services.api.SkinAPI;

/**
 * Opens the file transfer dialog from its view, as FileTransferController does, in the shared
 * transfer frame of the brockton skin's common services, and works its buttons: each reports the
 * selected rows' ids to the TransferListener, and hiding the dialog clears the finished rows.
 */
public class FileTransferDialogTest {

	@ClassRule
	public static TemporaryFolder installFolder = new TemporaryFolder();

	private static QNextServer core;
	private static SkinAPI api;

	private final List calls = new ArrayList();
	private FileTransferDialog dialog;

	@BeforeClass
	public static void startCore() throws Exception {
		File build = new File(FileTransferDialogTest.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.getParentFile();
		File install = installFolder.getRoot();
		new File(install, "services").mkdirs();
		core = new QNextServer(null, new PublicKey[0], install.getPath() + "/", new File(build, "classes").getPath());
		core.skin = core.stringTable = new Skin(core.nodeListener, new File(build, "install/skins/brockton.jar").getPath(),
				false, false);
		api = new SkinAPI(core);
		// the transfer frame of the common services, named by the large skin prefix of the service
		// that registers its constants
		new SkinParser(core.skin, FileTransferDialogTest.class.getClassLoader(), "PLCOMMONSRV.xml",
				"qnext/external/services/common", false, true, false);
		SkinProviderFactory.setFileTransferConstants((ServiceConstants) Proxy.newProxyInstance(
				ServiceConstants.class.getClassLoader(), new Class[] {ServiceConstants.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().endsWith("SkinPrefix") ? "PLCOMMONSRV." : "Transfers";
					}
				}));
	}

	@AfterClass
	public static void stopCore() throws Exception {
		core.shutdown();
	}

	private void onEdt(final ThrowingRunnable step) throws Exception {
		final Throwable[] failure = new Throwable[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					step.run();
				} catch (Throwable e) {
					failure[0] = e;
				}
			}
		});
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		}
		if (null != failure[0]) {
			throw (Exception) failure[0];
		}
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	@Test
	public void buttonsReportTheSelectedRowsAndHidingClearsFinishedOnes() throws Exception {
		final long[] ids = new long[3];
		onEdt(new ThrowingRunnable() {
			public void run() throws Exception {
				TransferDialogView view = new TransferDialogView();
				view.getContext().setSkinApi(api);
				dialog = (FileTransferDialog) view.createComponent(FileTransferDialog.class);
				dialog.showDialogForMode(new TransferListener() {
					public void onRowsRemoved(long[] removed, boolean deleteFile) {
						calls.add("removed " + Arrays.toString(removed) + " " + deleteFile);
					}

					public void onResume(long[] resumed) {
						calls.add("resume " + Arrays.toString(resumed));
					}

					public void onPause(long[] paused) {
						calls.add("pause " + Arrays.toString(paused));
					}

					public void onClosed() {
						calls.add("closed");
					}
				}, FileTransferDialog.MODE_SYNC);
				dialog.setVisible(true);

				// states: 7 connecting, 11 received (viewable), 12 paused
				TransferTableModel model = dialog.getModel();
				ids[0] = model.addTransfer("a.mp3", 0, "", 100, 0, 0, 0, 7, null);
				ids[1] = model.addTransfer("b.mp3", 0, "", 100, 0, 100, 0, 11, null);
				ids[2] = model.addTransfer("c.mp3", 0, "", 100, 0, 40, 0, 12, null);
			}
		});

		// a double click on the received row selects it through the table's cell-selection UI and
		// presses the view button, which acts on one received row
		// (moved by a pixel and back: without a window manager the display may place a new window
		// elsewhere than the toolkit believes, and the robot clicks where the toolkit says)
		Robot robot = new Robot();
		robot.setAutoDelay(30);
		robot.waitForIdle();
		onEdt(new ThrowingRunnable() {
			public void run() {
				Point p = dialog.getLocation();
				dialog.setLocation(p.x + 1, p.y);
				dialog.setLocation(p);
				dialog.toFront();
			}
		});
		robot.delay(300);
		robot.waitForIdle();
		for (int i = 0; i < 600 && !dialog.isShowing(); i++)
			Thread.sleep(100);
		final Point[] cell = new Point[1];
		onEdt(new ThrowingRunnable() {
			public void run() {
				JTable table = dialog.getTable();
				assertEquals("sync mode hides the title column", 5, table.getColumnCount());
				Rectangle r = table.getCellRect(1, 0, true);
				cell[0] = new Point(r.x + r.width / 2, r.y + r.height / 2);
				SwingUtilities.convertPointToScreen(cell[0], table);
			}
		});
		final int[] released = new int[1];
		MouseAdapter counter = new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				released[0]++;
			}
		};
		dialog.getTable().addMouseListener(counter);
		robot.mouseMove(cell[0].x, cell[0].y);
		for (int i = 0; i < 2; i++) {
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		// both clicks come back from the display
		for (int i = 0; i < 600 && released[0] < 2; i++)
			Thread.sleep(100);
		robot.waitForIdle();
		dialog.getTable().removeMouseListener(counter);

		onEdt(new ThrowingRunnable() {
			public void run() {
				JTable table = dialog.getTable();
				assertEquals(1, table.getSelectedRow());

				// the time left (100 bytes at 50 a second) is drawn as a time by its value's renderer
				dialog.getModel().getTransferAt(2).updateRate(0, 50);
				assertEquals("00:00:02", ((JLabel) table.prepareRenderer(table.getCellRenderer(2, 2), 2, 2)).getText());
				// an afternoon date and time keeps its hour
				assertEquals("01.01.1970 15:30", ((JLabel) DateValue.newRenderObject().getTableCellRendererComponent(table,
						new DateValue(55800000L, DateValue.FORMAT_DATE_TIME), false, false, 2, 2)).getText());
				assertTrue(dialog.getActionButton().isEnabled());

				// pause (resume) acts on paused rows
				table.setRowSelectionInterval(0, 0);
				assertFalse(dialog.getActionButton().isEnabled());
				table.setRowSelectionInterval(2, 2);
				dialog.view.getPauseButton().doClick();

				// remove tells the listener to delete the file, then drops the row
				table.setRowSelectionInterval(0, 0);
				dialog.view.getRemoveButton().doClick();
				assertEquals(2, dialog.getModel().getRowCount());

				dialog.setVisible(false);
			}
		});
		onEdt(new ThrowingRunnable() {
			public void run() {
			}
		});

		assertEquals(Arrays.asList("pause [" + ids[1] + "]", "resume [" + ids[2] + "]",
				"removed [" + ids[0] + "] true", "removed [" + ids[1] + "] false", "closed"), calls);
		assertEquals("only the paused row stays", 1, dialog.getModel().getRowCount());
		assertEquals(ids[2], dialog.getModel().getTransferAt(0).getId());
		dialog.destroy();
	}
}
