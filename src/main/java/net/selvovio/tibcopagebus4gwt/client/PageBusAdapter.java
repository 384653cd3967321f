package net.selvovio.tibcopagebus4gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.TextArea;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.jsonmaker.gwt.client.Jsonizer;
import org.jsonmaker.gwt.client.JsonizerParser;

//////////////////////////////////////////////////////////////////////////////////////////////////////
public final class PageBusAdapter extends Composite implements IPageBusAdapter 
{	
	// *** PRIVATE MEMBERS **************************************************************************
	private TextArea textArea                                 = null;
	private Vector<PageBusListener> subscriptionCallbackListeners = new Vector<PageBusListener>();
	/**
	 * One subscription handle per subject, kept only so PageBusUnsubscribe can hand it back to the
	 * PageBus.
	 */
	private Map<String, JavaScriptObject> subscriptions = new HashMap<String, JavaScriptObject>();
	private int    maxLinesLogged          = 100;
	private boolean bLogEvents              = false;
	private boolean moveCursorOnEvent       = false;
	
	// *** PRIVATE CONSTANTS ************************************************************************
	private final int LOGGER_EVENTTYPE_SUBSCRIBE   = 0;
	private final int LOGGER_EVENTTYPE_PUBLISH     = 1;
	private final int LOGGER_EVENTTYPE_UNSUBSCRIBE = 2;
	private final int LOGGER_EVENTTYPE_CALLBACK    = 3;
	
	private final String LOGGER_EVENTNAME_SUBSCRIBE    = "SUBSCRIBE";
	private final String LOGGER_EVENTNAME_PUBLISH      = "PUBLISH";
	private final String LOGGER_EVENTNAME_UNSUBSCRIBE  = "UNSUBSCRIBE";
	private final String LOGGER_EVENTNAME_CALLBACK     = "CALLBACK";
	
	//=== CONSTRUCTION =====================================================================
	public PageBusAdapter() 
	{
		// 	Create TextArea
		textArea = new TextArea();
		// initWidget must come before this.setSize below, since a Composite has no element until
		// its widget is set.
		initWidget( textArea );
		// Setup the textarea
		textArea.setFocus( true );
		textArea.setSize( "100%", "100%" );
		// The log is read-only to the user; only logEvent and ClearBuffer change its text.
		textArea.setReadOnly( true );
		this.setSize( "100%", "100%" );
	}

	
	//=== PRIVATE METHODS ==================================================================
	//--- PageBusEvent handling  ---------------------------------------------------------
	private void firePageBusSubscriptionCallback( String subject, JavaScriptObject event, JavaScriptObject listener )
	{
		// Inform the listeners
		PageBusEvent pageBusEvent = new PageBusEvent(this, subject, event, listener);
		
		for (PageBusListener pageBusListener : subscriptionCallbackListeners) 
		{
			pageBusListener.onPageBusSubscriptionCallback(pageBusEvent);
			// Log received event
			logEvent( LOGGER_EVENTTYPE_CALLBACK, subject, null, pageBusEvent.getMessageAsJsonString() ,pageBusEvent.getSubscriberDataAsJsonString() ,pageBusListener.getName());
		}
	}
	
	//	=== PRIVATE METHODS ===================================================================
	private TextArea getTextArea()
	{
		return textArea;
	}
	
	/**
	 * Does nothing unless logging is enabled. Each call rewrites the whole text area with the old
	 * text plus the new entry, keeping only the newest maxLinesLogged lines. An eventType outside
	 * 0..3 yields only the date and the subject.
	 */
	private void logEvent( int eventType, String subject, String messageData, String PageBusMessage, String subscriberData, String listenerName) 
	{
		if ( !bLogEvents )
		{
			return;
		}
		
		String   info;
		
		//	Compose main info
		info = new Date().toString() + " - ";
	
		if ( eventType == LOGGER_EVENTTYPE_SUBSCRIBE ) 
		{
			info += LOGGER_EVENTNAME_SUBSCRIBE;
		}
		
		if ( eventType == LOGGER_EVENTTYPE_PUBLISH ) 
		{
			info += LOGGER_EVENTNAME_PUBLISH;
		}

		if ( eventType == LOGGER_EVENTTYPE_UNSUBSCRIBE ) 
		{
			info += LOGGER_EVENTNAME_UNSUBSCRIBE;
		}

		if ( eventType == LOGGER_EVENTTYPE_CALLBACK ) 
		{
			info += LOGGER_EVENTNAME_CALLBACK;
		}
				
		info += " - " + subject + "\n";

		//	Optionally compose subscription data
		if ( eventType == LOGGER_EVENTTYPE_SUBSCRIBE ) 
		{
			info += "\tScope = "           + messageData   + "\n";
			info += "\tSubscriber Data = " + subscriberData + "\n";
		}

		//	Optionally compose publish data
		if ( eventType == LOGGER_EVENTTYPE_PUBLISH ) 
		{
			info += "\tMessage Data = "    + PageBusMessage + "\n";
		}

		//	Optionally compose callback data
		if ( eventType == LOGGER_EVENTTYPE_CALLBACK ) 
		{
			info += "\tListener        = " + listenerName + "\n";
			info += "\tMessage Data    = " + PageBusMessage + "\n";
			info += "\tSubscriber Data = " + subscriberData + "\n";
		}
		
		// Get existing contents
		String previousEvents = getTextArea().getText();
			
		// Append to past events
		String thisEvent = previousEvents + info;
		
		// Drop the oldest lines, so the log keeps at most maxLinesLogged lines
		for ( int excess = thisEvent.split( "\n" ).length - maxLinesLogged; excess > 0; excess-- )
		{
			thisEvent = thisEvent.substring( thisEvent.indexOf( '\n' ) + 1 );
		}
			
		//	Append using layout text buffer facility
		getTextArea().setText( thisEvent );
		
		if ( isMoveCursorOnEvent() )
		{
			// Puts the cursor after the last character so the newest entry is the one in view.
			this.getTextArea().setCursorPos( this.getTextArea().getText().length() );
		}
	}

	//	=== NATIVE METHODS ====================================================================
	//	-- Native Method Wrappers -----------------------------------------------------------
	private native void jsPageBusPublish( String subject, JavaScriptObject messageData) /*-{
		$wnd.PageBus.publish( subject, messageData );
	}-*/;

	/**
	 * Returns the handle the PageBus gives back. The same handle must later be passed to
	 * jsPageBusUnsubscribe.
	 */
	private native JavaScriptObject jsPageBusSubscribe( String subject, JavaScriptObject messageData, JavaScriptObject subscriberData) /*-{
		var self = this;
		return $wnd.PageBus.subscribe( subject, messageData, $entry( function( name, message, data ) {
			self.@net.selvovio.tibcopagebus4gwt.client.PageBusAdapter::firePageBusSubscriptionCallback(Ljava/lang/String;Lcom/google/gwt/core/client/JavaScriptObject;Lcom/google/gwt/core/client/JavaScriptObject;)( subject, message, data );
		} ), subscriberData );
	}-*/;

	private native void jsPageBusUnsubscribe( String subject, JavaScriptObject subscription ) /*-{
		$wnd.PageBus.unsubscribe( subscription );
	}-*/;

	//	=== PUBLIC METHODS  ===================================================================
	
	// *** IPageBusAdapter INTERFACE METHODS ********************************************************

	//=== METHODS ==========================================================================
	@Override
	public void PageBusSubscribe( String subject, Object message, Jsonizer messageJsonizer, Object subscriberData, Jsonizer subscriberDataJsonizer ) 
		throws PageBusAdapterException
	{	
		// A null or blank subject is silently ignored; no exception is raised and nothing is
		// logged.
		if ( subject == null )
		{
			return ;
		}
		
		if ( subject.trim().length() == 0 )
		{
			return ;
		}
		
		//	Unsubscribe, in case it is an already existing subscription
		// A subscription already held for this subject is dropped first, so the map keeps at most
		// one handle per subject and re-subscribing replaces the old one.
		this.PageBusUnsubscribe( subject );
		
		// Serialise message data to json object
		JavaScriptObject messageDataObject = null;
		String messageDataJsonString = null;
		
		// Message data is sent only when both the object and its jsonizer are given. Otherwise
		// null is passed to the PageBus and logged as "null".
		if ( message != null && messageJsonizer != null )
		{
			messageDataJsonString = messageJsonizer.asString(message);
			messageDataObject = JsonizerParser.evaluate( messageDataJsonString );
		}
		
		// Serialise subscriberData to json object
		JavaScriptObject subscriberDataObject = null;
		String subscriberDataJsonString = null;
		
		if ( subscriberData != null && subscriberDataJsonizer != null )
		{
			subscriberDataJsonString = subscriberDataJsonizer.asString(subscriberData);
			subscriberDataObject = JsonizerParser.evaluate( subscriberDataJsonString );
		}
		
		//	Execute
		JavaScriptObject subscription = null;
		
		// The map is updated only after the subscribe call succeeds. If it fails, the previous
		// subscription for this subject has already been removed and nothing replaces it.
		try
		{
			// Subscribe
			subscription = jsPageBusSubscribe( subject, messageDataObject, subscriberDataObject );
		}
		catch (Exception exc)
		{
			throw new PageBusAdapterException("Could not subscribe to '" + subject + "'", exc);
		}
		
		//	Log event
		this.logEvent(LOGGER_EVENTTYPE_SUBSCRIBE, subject, messageDataJsonString, null ,subscriberDataJsonString, null);
		
		//	Keep subscription (used for unsubscribing)
		subscriptions.put( subject, subscription );
	}

	
	@Override
	public void PageBusPublish( String subject, Object message, Jsonizer messageJsonizer ) 
		throws PageBusAdapterException
	{
		// Publishing with a null subject, message or jsonizer, or with a blank subject, is a
		// silent no-op.
		if ( subject == null ) return;
		if ( message == null ) return;
		if ( messageJsonizer == null ) return;
		
		if ( subject.trim().length() == 0 ) return ;
		
		String jsonMessageData = messageJsonizer.asString(message);
		// The publish is logged before it is attempted, so a publish that then fails still appears
		// in the log.
		logEvent( LOGGER_EVENTTYPE_PUBLISH, subject, null, jsonMessageData,null ,null);

		try
		{
			// The message goes through JSON text and is parsed back into a JavaScript object,
			// because the PageBus is handed native objects, not Java ones.
			jsPageBusPublish( subject, JsonizerParser.evaluate( jsonMessageData ) );
		}
		catch (Exception exc)
		{
			throw new PageBusAdapterException("Could not publish '" + subject + "'", exc);
		}
	}

	
	@Override
	public void PageBusUnsubscribe( String subject )
		throws PageBusAdapterException
	{
		if ( subject == null )
		{
			return ;
		}
		
		if ( subject.trim().length() == 0 )
		{
			return ;
		}
		
		//	Check if the subscription to the subject exists...
		JavaScriptObject subscription = subscriptions.get( subject );
		// Unsubscribing from a subject that has no recorded subscription does nothing and logs
		// nothing.
		if ( subscription == null ) return; // If not...do nothing
		
		try
		{
			// If this throws, the handle stays in the map, so a later unsubscribe of the same
			// subject tries again.
			jsPageBusUnsubscribe( subject, subscription);
		}
		catch( Exception exc )
		{
			throw new PageBusAdapterException("Could not unsubscribe from '" + subject + "'", exc);
		}
		
		//	Remove from subscriptions
		subscriptions.remove( subject );
		
		//	Log event
		logEvent( LOGGER_EVENTTYPE_UNSUBSCRIBE, subject, null, null ,null, null);
	}

	// --- Internal PageBusListener management -----------------------------------------------
	public void addPageBusSubscriptionCallbackListener(PageBusListener listener) 
	{
		// Duplicates are not checked, so the same listener can be registered more than once.
		subscriptionCallbackListeners.add(listener);
	}

	public void removePageBusSubscriptionCallbackListener(PageBusListener listener) 
	{
		subscriptionCallbackListeners.remove(listener);
	}

	
	// --- utilities -------------------------------------------------------------------------
	public int getMaxLinesLogged()
	{
		return maxLinesLogged;
	}

	public void setMaxLinesLogged( int maxLinesLogged )
	{
		this.maxLinesLogged = maxLinesLogged;
	}
	
	/**
	 * Clears only the log text; subscriptions and listeners are unaffected.
	 */
	public void ClearBuffer()
	{
		// Empty log buffer
		textArea.setText( "" );
	}
	
	/**
	 * Turning logging off stops new entries but keeps the existing text.
	 */
	public void EnableLogging( boolean bEnableLogging )
	{
		this.bLogEvents = bEnableLogging;
	}
	
	public boolean isLoggingEnabled()
	{
		return bLogEvents;
	}

	public boolean isMoveCursorOnEvent() 
	{
		return moveCursorOnEvent;
	}

	public void  setMoveCursorOnEvent(boolean bMoveCursorOnEvent) 
	{
		this.moveCursorOnEvent = bMoveCursorOnEvent;
	}
	// *** END INTERFACE METHODS ****************************************************************
}		// END PageBusAdapter
//////////////////////////////////////////////////////////////////////////////////////////////////////
