package net.selvovio.tibcopagebus4gwt.client;

import java.util.EventListener;

/**
 * 
 * Extend and register a PageBusListener to an instance of the PageBusAdapter in order to intercept 
 * PageBus events.
 * 
 *
 */
public interface PageBusListener extends EventListener {

	/**
	 * Action upon reception of a PageBus event.
	 * 
	 * @param event the event raised
	 */
	public void onPageBusSubscriptionCallback(PageBusEvent event);
	
	/**
	 * 
	 * @return the name of this listener
	 * 
	 */
	public String getName();
}
