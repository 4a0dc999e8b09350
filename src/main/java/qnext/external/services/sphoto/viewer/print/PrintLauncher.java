/*
 * Prints one photo three times on a single A4 sheet, on a new thread so the caller does not wait.
 */
package qnext.external.services.sphoto.viewer.print;

import java.awt.geom.Rectangle2D;
import java.awt.print.PrinterJob;

import qnext.external.services.sphoto.viewer.gui.ViewerPhotoImage;

public class PrintLauncher {

	public void startPrinting(final ViewerPhotoImage photo) {
		(new Thread(new Runnable() {
			public void run() {
				PrinterJob printerJob = PrinterJob.getPrinterJob();
				// Two 10 by 15 cm regions sit side by side and one 15 by 10 cm region below; three
				// frames over three regions make one page.
				printerJob.setPageable(new PrintableSheets(
					new ViewerPhotoImage[] {photo, photo, photo},
					new PageLayout(21, 29.7, new Rectangle2D.Double[] {
						new Rectangle2D.Double(0.33, 0.5, 10, 15),
						new Rectangle2D.Double(10.66, 0.5, 10, 15),
						new Rectangle2D.Double(3.5, 16, 15, 10)
					}
				)));
				try {
					printerJob.print();
				} catch (Exception ex) {
					// Print failures are only logged.
					ex.printStackTrace();
				}
			}
		})).start();
	}
}
