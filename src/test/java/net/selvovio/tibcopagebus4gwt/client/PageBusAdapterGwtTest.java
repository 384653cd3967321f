/*
 * Runs inside the TestSubscriber GWT module. gwtSetUp injects the PageBus script into the top
 * window and builds a new adapter with logging on, so each test starts with an empty log. Tests
 * subscribe and publish through the adapter, or reach the bus directly through JSNI. They then
 * check what the Listener collected and what the adapter wrote to its text area.
 */
package net.selvovio.tibcopagebus4gwt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.ScriptInjector;
import com.google.gwt.dom.client.TextAreaElement;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.TextResource;

import java.util.ArrayList;
import java.util.List;

import net.selvovio.tibcopagebus4gwt.testsubscriber.client.SubscriberData;
import net.selvovio.tibcopagebus4gwt.testsubscriber.client.SubscriberDataJsonizer;

/**
 * PageBusAdapter as another GWT module calls it, on the PageBus of stubs/pagebus.js.
 */
public class PageBusAdapterGwtTest extends GWTTestCase {

	/**
	 * Bundles pagebus.js as text so gwtSetUp can inject it before any adapter call.
	 */
	interface PageBusScript extends ClientBundle {
		@Source("pagebus.js")
		TextResource script();
	}

	/** Hears each message and reads it back as SubscriberData. */
	class Listener implements PageBusListener {
		/**
		 * Holds, in arrival order, either the SubscriberData read from each message or the
		 * PageBusAdapterException that reading raised. One test counts deliveries and another
		 * inspects the failure.
		 */
		final List<Object> heard = new ArrayList<Object>();

		public void onPageBusSubscriptionCallback(PageBusEvent event) {
			try {
				// Reads every message as SubscriberData with the test's jsonizer. The tests
				// publish SubscriberData, so this works for them; a plain string message makes it
				// throw instead.
				heard.add(event.getMessage(jsonizer));
			}
			catch (PageBusAdapterException exc) {
				heard.add(exc);
			}
		}

		public String getName() {
			return "listener";
		}
	}

	private PageBusAdapter adapter;
	private SubscriberDataJsonizer jsonizer;

	@Override
	public String getModuleName() {
		return "net.selvovio.tibcopagebus4gwt.testsubscriber.TestSubscriber";
	}

	@Override
	protected void gwtSetUp() {
		// TOP_WINDOW is the window that $wnd names, which is where publishStraight looks for
		// PageBus.
		ScriptInjector.fromString(((PageBusScript) GWT.create(PageBusScript.class)).script().getText()).setWindow(ScriptInjector.TOP_WINDOW).inject();
		adapter = new PageBusAdapter();
		// Logging is on so the empty-log check in testNullOrBlankArgumentsAreSilentNoOps means the
		// calls logged nothing, not that logging was off.
		adapter.EnableLogging(true);
		// GWT.create supplies the generated SubscriberData jsonizer, shared by the publishes and
		// the Listener.
		jsonizer = GWT.create(SubscriberDataJsonizer.class);
	}

	private static SubscriberData data(String header) {
		SubscriberData data = new SubscriberData();
		data.setHeader(header);
		return data;
	}

	private String log() {
		// The adapter's element is read as a textarea; its value is the whole log text.
		return TextAreaElement.as(adapter.getElement()).getValue();
	}

	/**
	 * Goes past the adapter's own checks, so a test can put a blank subject or a plain string
	 * message on the bus.
	 */
	private static native void publishStraight(String subject, Object message) /*-{
		$wnd.PageBus.publish(subject, message);
	}-*/;

	public void testEveryListenerHearsEachMessageUntilRemovedOrUnsubscribed() throws Exception {
		Listener first = new Listener(), second = new Listener();
		adapter.addPageBusSubscriptionCallbackListener(first);
		adapter.addPageBusSubscriptionCallbackListener(second);
		// Trace: 'one' reaches both listeners. 'two' reaches only first, after second is removed.
		// 'three' reaches none, after the unsubscribe. That gives sizes 2 and 1.
		adapter.PageBusSubscribe("any.subject", null, null, null, null);
		adapter.PageBusPublish("any.subject", data("one"), jsonizer);
		adapter.removePageBusSubscriptionCallbackListener(second);
		adapter.PageBusPublish("any.subject", data("two"), jsonizer);
		adapter.PageBusUnsubscribe("any.subject");
		adapter.PageBusPublish("any.subject", data("three"), jsonizer);
		assertEquals(2, first.heard.size());
		assertEquals("one", ((SubscriberData) first.heard.get(0)).getHeader());
		assertEquals("two", ((SubscriberData) first.heard.get(1)).getHeader());
		assertEquals(1, second.heard.size());
	}

	public void testNullOrBlankArgumentsAreSilentNoOps() throws Exception {
		Listener listener = new Listener();
		adapter.addPageBusSubscriptionCallbackListener(listener);
		// Each call below lacks a usable subject, message or jsonizer. The test expects all of
		// them, the direct publish on a blank subject included, to log nothing and deliver
		// nothing.
		adapter.PageBusSubscribe(null, null, null, data("x"), jsonizer);
		adapter.PageBusSubscribe(" ", null, null, data("x"), jsonizer);
		adapter.PageBusPublish(null, data("x"), jsonizer);
		adapter.PageBusPublish(" ", data("x"), jsonizer);
		adapter.PageBusPublish("any.subject", null, jsonizer);
		adapter.PageBusPublish("any.subject", data("x"), null);
		adapter.PageBusUnsubscribe(null);
		adapter.PageBusUnsubscribe(" ");
		publishStraight(" ", "message");
		assertEquals("", log());
		assertEquals(0, listener.heard.size());
	}

	public void testUnreadableMessageGivesExceptionWithCause() throws Exception {
		Listener listener = new Listener();
		adapter.addPageBusSubscriptionCallbackListener(listener);
		adapter.PageBusSubscribe("any.subject", null, null, null, null);
		// A JavaScript string is not a SubscriberData object, so the test expects reading it to
		// fail. The Listener then stores the wrapped exception, whose cause must be set.
		publishStraight("any.subject", "not an object");
		assertEquals(1, listener.heard.size());
		assertNotNull(((PageBusAdapterException) listener.heard.get(0)).getCause());
	}
}
