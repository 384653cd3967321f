package net.selvovio.tibcopagebus4gwt.testsubscriber.client;

import org.jsonmaker.gwt.client.Jsonizer;

/**
 * 
 * GWT provides the actual jsonizer for SubscriberData at compile time, through GWT.create.
 * 
 *
 */
public interface SubscriberDataJsonizer extends Jsonizer 
{

}
