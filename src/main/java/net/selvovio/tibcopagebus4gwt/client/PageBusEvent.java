/*
 * Carries one PageBus delivery to listeners: the subject plus the message and subscriber data as
 * raw JavaScript objects. Nothing is converted when the event is built. getMessage and
 * getSubscriberData convert on each call, using whatever jsonizer the caller passes, and wrap any
 * failure in PageBusAdapterException. The JSON-string getters stringify the raw objects and give
 * null when a part is null.
 */
package net.selvovio.tibcopagebus4gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsonUtils;

import java.util.EventObject;

import org.jsonmaker.gwt.client.Jsonizer;

/**
 * 
 * What a PageBusListener hears: the subject, and the message and subscriber data as the PageBus
 * delivered them (JavaScript objects), turned back into Java objects by a jsonizer on request.
 * 
 *
 */
public class PageBusEvent extends EventObject {

	private final String subject;
	/**
	 * Left unconverted so each listener can pick its own jsonizer or read the JSON text instead.
	 */
	private final JavaScriptObject message;
	private final JavaScriptObject subscriberData;

	public PageBusEvent( PageBusAdapter source, String subject, JavaScriptObject message, JavaScriptObject subscriberData ) {
		super( source );
		this.subject = subject;
		this.message = message;
		this.subscriberData = subscriberData;
	}

	public String getSubject() {
		return subject;
	}

	public Object getMessage( Jsonizer jsonizer ) throws PageBusAdapterException {
		return toJava( "message", message, jsonizer );
	}

	public Object getSubscriberData( Jsonizer jsonizer ) throws PageBusAdapterException {
		return toJava( "subscriber data", subscriberData, jsonizer );
	}

	public String getMessageAsJsonString() {
		return message == null ? null : JsonUtils.stringify( message );
	}

	public String getSubscriberDataAsJsonString() {
		return subscriberData == null ? null : JsonUtils.stringify( subscriberData );
	}

	private Object toJava( String what, JavaScriptObject object, Jsonizer jsonizer ) throws PageBusAdapterException {
		try {
			return jsonizer.asJavaObject( object );
		}
		catch( Exception exc ) {
			// Catching Exception also wraps a NullPointerException from a null jsonizer. For
			// example, subject 'a.b' and an unreadable message give "Could not read the message of
			// 'a.b'", with the jsonizer's exception as the cause.
			throw new PageBusAdapterException( "Could not read the " + what + " of '" + subject + "'", exc );
		}
	}
}
