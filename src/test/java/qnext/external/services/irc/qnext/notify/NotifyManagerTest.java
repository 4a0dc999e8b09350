package qnext.external.services.irc.qnext.notify;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import qnext.external.services.irc.core.ChannelListener;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcContext;
import qnext.external.services.irc.core.IrcTarget;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyListener;

/** The notify list follows the ISON and USERHOST replies of a connection. */
public class NotifyManagerTest {
	private final List<String> shown = new ArrayList<String>();

	@Test
	public void aWatchedNickSignsOnAndOffAsTheAnswersChange() {
		IrcContext context = new IrcContext(null, new IrcContext.Application() {
			public IrcContext.Window getActiveWindow() {
				return null;
			}

			public void open(IrcTarget target) {
				target.addChannelListener((ChannelListener) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class[] { ChannelListener.class }, new InvocationHandler() {
							public Object invoke(Object proxy, Method method, Object[] args) {
								if (method.getName().equals("reportReceived") && ((String) args[0]).contains("signed")) {
									shown.add((String) args[0]);
								}
								return null;
							}
						}));
			}

			public void close(IrcTarget target) {
			}
		}, null);
		IrcConnection c = context.connect("127.0.0.1", 1, "", "me", "", "", "", false, "", "");
		NotifyManager manager = new NotifyManager(context);
		manager.start();
		NotifyListener settings = new NotifyListener();
		settings.getEntries().add(new qnext.external.services.irc.qnext.gui.qnext.notify.NotifyEntry("Bob", "a friend", false, false, false));
		manager.settingsChanged(settings);
		manager.onMessage(c);

		manager.replyReceived("irc.test", "303", new String[] { "me", "bob carol" }, c);
		manager.replyReceived("irc.test", "302", new String[] { "me", "bob=+b@host " }, c);
		manager.replyReceived("irc.test", "303", new String[] { "me", "bob" }, c);
		manager.replyReceived("irc.test", "303", new String[] { "me", "" }, c);
		manager.stop();
		assertEquals(2, shown.size());
		assertEquals("\u0002\u00034Bob : signed on server 127.0.0.1 (a friend)", shown.get(0));
		assertEquals("\u0002\u00034Bob : signed off server 127.0.0.1 (a friend)", shown.get(1));
	}
}
