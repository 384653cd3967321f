/*
 * Serves the built webapp folder, named by the webapp system property, from an HTTP server on a
 * free localhost port that lasts for the whole class. Before each test it opens
 * TestSubscriberApp.html in a new HtmlUnit browser. Tests click buttons and checkboxes by their
 * visible text, then check the log textarea and the alerts. A CollectingAlertHandler gathers those
 * alerts into the per-test list.
 */
package net.selvovio.tibcopagebus4gwt.testsubscriberapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gargoylesoftware.htmlunit.CollectingAlertHandler;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlCheckBoxInput;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlTextArea;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The compiled test page, served from the built webapp on localhost, driven as a user drives it.
 */
public class TestSubscriberAppIT {
	/**
	 * The subject the page subscribes and publishes on;
	 * scriptPublishingStraightToThePageBusReachesTheListener publishes on it directly to hit the
	 * same subscription.
	 */
	private static final String SUBJECT = "net.selvovio.tibcopagebus4gwt.testsubscriber.client.PageBusSubscriber.test";
	private static HttpServer server;
	/**
	 * JUnit 4 builds a new instance per test method, so this list starts empty in every test.
	 */
	private final List<String> alerts = new ArrayList<String>();
	private WebClient browser;
	private HtmlPage page;

	@BeforeClass
	public static void serveWebapp() throws Exception {
		Path webapp = Paths.get(System.getProperty("webapp"));
		// Port 0 makes the system choose a free port, which openPage reads back from getAddress. A
		// backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// Drops the leading slash and resolves the rest under the webapp folder. After
			// normalize, the startsWith check answers 404 for paths such as /../x that point
			// outside it.
			Path file = webapp.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			boolean found = file.startsWith(webapp) && Files.isRegularFile(file);
			byte[] body = found ? Files.readAllBytes(file) : new byte[0];
			// Anything not ending in .html is sent as JavaScript, which covers the other files the
			// page loads.
			exchange.getResponseHeaders().add("Content-Type", file.toString().endsWith(".html") ? "text/html" : "text/javascript");
			// A length of -1 tells HttpServer there is no body; it is used for 404s and empty
			// files. Writing the empty array then adds nothing.
			exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@AfterClass
	public static void stopServing() {
		server.stop(0);
	}

	@Before
	public void openPage() throws Exception {
		browser = new WebClient();
		browser.setAlertHandler(new CollectingAlertHandler(alerts));
		page = browser.getPage("http://localhost:" + server.getAddress().getPort() + "/TestSubscriberApp.html");
		// Polls up to 100 times, each waiting up to 100 ms for background JavaScript, so about 10
		// s at most, until the page has built its buttons. If none appear, the test fails on its
		// own assertions rather than here.
		for (int i = 0; i < 100 && page.getElementsByTagName("button").getLength() == 0; i++) {
			browser.waitForBackgroundJavaScript(100);
		}
	}

	@After
	public void closePage() {
		browser.close();
	}

	/**
	 * Matches a button by its exact text, or else the input just before a label with that text,
	 * which is how the checkboxes are found. No match gives null, and the cast and click then
	 * throw a NullPointerException.
	 */
	private void click(String text) throws Exception {
		((HtmlElement) page.getFirstByXPath("//button[text()='" + text + "'] | //label[text()='" + text + "']/preceding-sibling::input")).click();
	}

	private HtmlTextArea logArea() {
		// The first textarea on the page is taken as the log.
		return (HtmlTextArea) page.getElementsByTagName("textarea").get(0);
	}

	private String log() {
		return logArea().getText();
	}

	@Test
	public void startShowsLogButtonsAndCheckedBoxes() {
		assertEquals("", log());
		for (String text : new String[] { "Subscribe", "Publish", "Unsubscribe", "Clear Log" }) {
			assertTrue(text, page.getFirstByXPath("//button[text()='" + text + "']") != null);
		}
		for (String text : new String[] { "Logging", "Move Cursor" }) {
			assertTrue(text, ((HtmlCheckBoxInput) page.getFirstByXPath("//label[text()='" + text + "']/preceding-sibling::input")).isChecked());
		}
	}

	@Test
	public void subscribeLogsScopeAndSubscriberDataAndReplacesTheOldSubscription() throws Exception {
		click("Subscribe");
		// The subscriber data here is logged with a space after the comma, unlike the callback
		// line checked in publishWhileSubscribedAlertsTheRepositoryAndLogsTheCallback. Both
		// formats are pinned by exact text.
		assertTrue(log(), log().contains("SUBSCRIBE - " + SUBJECT + "\n\tScope = null\n\tSubscriber Data = {\"header\":\"myHeader\", \"body\":\"myBody\"}"));
		// A second Subscribe followed by one Publish must give a single alert, so the new
		// subscription replaces the old one instead of adding a second delivery.
		click("Subscribe");
		click("Publish");
		assertEquals(1, alerts.size());
	}

	@Test
	public void publishWhileSubscribedAlertsTheRepositoryAndLogsTheCallback() throws Exception {
		click("Subscribe");
		click("Publish");
		assertEquals(1, alerts.size());
		String alert = alerts.get(0);
		assertTrue(alert, alert.startsWith("Received event '" + SUBJECT + "'\n\nMessage Data\n\nPersonRepository name=testRepository"));
		// The values include Infinity and NaN doubles, which must survive the JSON round trip. The
		// subscriber data's header and body must appear in the same alert.
		for (String value : new String[] { "name=person1", "intValue=101", "doubleValue=Infinity", "name=person2", "doubleValue=NaN", "booleanValue=false",
				"name=person3", "doubleValue=1.7976e+308", "dateValue=", "header=myHeader, body=myBody" }) {
			assertTrue(value + " in " + alert, alert.contains(value));
		}
		// No person in the alert may show a null date, so every date has to come back set.
		assertFalse(alert, alert.contains("dateValue=null"));
		String log = log();
		assertTrue(log, log.contains("PUBLISH - " + SUBJECT + "\n\tMessage Data = {\"name\":\"testRepository\", \"persons\":[{\"name\":\"person1\""));
		assertTrue(log, log.contains("\"name\":\"person3\""));
		// Callback labels are padded to one width, and the assertion includes those spaces, so any
		// change to the log layout breaks it.
		assertTrue(log, log.contains("CALLBACK - " + SUBJECT + "\n\tListener        = testListener\n\tMessage Data    = {\"name\":\"testRepository\""));
		assertTrue(log, log.contains("\tSubscriber Data = {\"header\":\"myHeader\",\"body\":\"myBody\"}"));
	}

	@Test
	public void publishWithoutSubscriptionOnlyLogs() throws Exception {
		click("Publish");
		assertTrue(log(), log().contains("PUBLISH - "));
		assertFalse(log(), log().contains("CALLBACK"));
		assertEquals(0, alerts.size());
	}

	@Test
	public void unsubscribeEndsDeliveryAndIsSilentWithoutSubscription() throws Exception {
		// Unsubscribing with no subscription must write nothing at all to the log.
		click("Unsubscribe");
		assertEquals("", log());
		click("Subscribe");
		click("Unsubscribe");
		assertTrue(log(), log().contains("UNSUBSCRIBE - " + SUBJECT));
		// Publishing after the unsubscribe must raise no alert, so delivery has ended.
		click("Publish");
		assertEquals(0, alerts.size());
	}

	@Test
	public void clearLogEmptiesTheLogAndKeepsTheSubscription() throws Exception {
		click("Subscribe");
		// Clearing touches only the text; the publish after it must still alert once.
		click("Clear Log");
		assertEquals("", log());
		click("Publish");
		assertEquals(1, alerts.size());
	}

	@Test
	public void loggingUncheckedKeepsTheOldTextAndAddsNothing() throws Exception {
		click("Subscribe");
		String before = log();
		// With Logging unchecked, the publish and its callback must leave the log exactly as it
		// was.
		click("Logging");
		click("Publish");
		assertEquals(before, log());
		// Checking Logging again resumes it, shown by the UNSUBSCRIBE line appearing.
		click("Logging");
		click("Unsubscribe");
		assertTrue(log(), log().contains("UNSUBSCRIBE"));
	}

	@Test
	public void moveCursorPutsTheCursorAtTheEndOfTheLog() throws Exception {
		// The cursor is set to the start first, so finding it at the end proves Move Cursor moved
		// it after the subscribe entry was logged.
		logArea().setSelectionStart(0);
		click("Subscribe");
		assertEquals(log().length(), logArea().getSelectionStart());
	}

	@Test
	public void scriptPublishingStraightToThePageBusReachesTheListener() throws Exception {
		click("Subscribe");
		// Page script publishes straight to PageBus, bypassing the adapter's publish. The object
		// has the PersonRepository shape, so the listener still decodes it, alerts it and logs a
		// callback.
		page.executeJavaScript("PageBus.publish('" + SUBJECT + "', { name: 'fromScript', persons: [] })");
		assertEquals(1, alerts.size());
		assertTrue(alerts.get(0), alerts.get(0).contains("PersonRepository name=fromScript"));
		assertTrue(log(), log().contains("CALLBACK"));
	}
}
