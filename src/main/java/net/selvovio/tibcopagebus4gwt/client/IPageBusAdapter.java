package net.selvovio.tibcopagebus4gwt.client;

import org.jsonmaker.gwt.client.Jsonizer;

/**
 * 
 * What PageBusAdapter offers GWT code: subscribe to, publish on and unsubscribe from PageBus subjects.
 * 
 *
 */
public interface IPageBusAdapter {

	public void PageBusSubscribe( String subject, Object message, Jsonizer messageJsonizer, Object subscriberData, Jsonizer subscriberDataJsonizer )
		throws PageBusAdapterException;

	public void PageBusPublish( String subject, Object message, Jsonizer messageJsonizer )
		throws PageBusAdapterException;

	public void PageBusUnsubscribe( String subject )
		throws PageBusAdapterException;
}
