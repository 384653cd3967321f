package net.selvovio.tibcopagebus4gwt.testsubscriber.client;

/**
 * 
 * The data that PageBusSubscriber attaches to its subscription; the PageBus hands it back with each message.
 * 
 */
public class SubscriberData {
	private String header;
	private String body;

	public String getHeader() { return header; }
	public void setHeader(String header) { this.header = header; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }

	public String toString() {
		return "SubscriberData header=" + header + ", body=" + body;
	}
}
