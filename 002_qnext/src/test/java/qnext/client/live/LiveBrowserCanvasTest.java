package qnext.client.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melralix.IBrowserCanvas;
import com.melralix.event.BrowserAdapter;
import com.melralix.event.BrowserEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.browser.PlainBrowserCanvas;

/**
 * The web tab's browser path where the native browser engine can't load: a page from a web server is
 * shown in the plain canvas, and a click on an http://qncmd/ link goes to the tab's load intercept
 * (as LiveHTTPWrapper listens: the command is handed on and the load blocked) instead of loading.
 */
public class LiveBrowserCanvasTest {
	private HttpServer web;
	private String base;
	private IBrowserCanvas browser;
	private final List intercepted = new ArrayList();
	private CountDownLatch titled = new CountDownLatch(1);

	@Before
	public void start() throws Exception {
		web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		web.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					String page = exchange.getRequestURI().getPath().equals("/welcome")
							? "<html><head><title>Welcome</title></head><body><p><a href=\"http://qncmd/zoneto?uid=5&name=Lobby\">Lobby</a></p>"
									+ "<p><a href=\"/readme\">Readme</a></p></body></html>"
							: "<html><head><title>Readme</title></head><body>Read me</body></html>";
					byte[] body = page.getBytes("UTF-8");
					exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		web.start();
		base = "http://localhost:" + web.getAddress().getPort();
		browser = new PlainBrowserCanvas();
		browser.addBrowserListener(new BrowserAdapter() {
			public void onLoadIntercept(BrowserEvent event) {
				intercepted.add(event.getURL());
				if (event.getURL().startsWith(COMMAND_PREFIX)) event.blockLoad();
			}

			public void onTitleChange(BrowserEvent event) {
				titled.countDown();
			}
		});
		browser.loadURL(base + "/welcome");
		assertTrue(titled.await(10, TimeUnit.SECONDS));
		assertEquals("Welcome", browser.getTitle());
	}

	/** The prefix HTTPCommandParser takes as a command (QNEXT_PROTOCOL). */
	private static final String COMMAND_PREFIX = "http://qncmd/";

	@After
	public void stop() {
		browser.destroy();
		web.stop(0);
	}

	/** Clicks the link of the given line of the page (0 is its first line). */
	private void clickLine(int line) throws Exception {
		PlainBrowserCanvas canvas = (PlainBrowserCanvas) browser;
		canvas.setSize(400, 300);
		canvas.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
		int height = canvas.getFontMetrics(new Font("Dialog", Font.PLAIN, 12)).getHeight();
		int y = 2 * height + 4 + line * height + height / 2 + 2;
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 6, y, 1, false));
	}

	@Test
	public void commandLinkGoesToTheInterceptAndDoesNotLoad() throws Exception {
		titled = new CountDownLatch(1);
		clickLine(0);
		assertEquals(base + "/welcome", intercepted.get(0));
		assertEquals("http://qncmd/zoneto?uid=5&name=Lobby", intercepted.get(1));
		Thread.sleep(500);
		assertEquals(base + "/welcome", browser.getURL());
		assertEquals("Welcome", browser.getTitle());
	}

	@Test
	public void otherLinkLoadsItsPage() throws Exception {
		titled = new CountDownLatch(1);
		clickLine(1);
		assertTrue(titled.await(10, TimeUnit.SECONDS));
		assertEquals(base + "/readme", intercepted.get(1));
		assertEquals("Readme", browser.getTitle());
	}
}
