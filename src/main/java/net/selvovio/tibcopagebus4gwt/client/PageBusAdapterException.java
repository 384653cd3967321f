package net.selvovio.tibcopagebus4gwt.client;

/**
 * 
 * Raised when the PageBus or a jsonizer fails; the cause is always the failure itself.
 * 
 *
 */
public class PageBusAdapterException extends Exception {

	public PageBusAdapterException( String message, Throwable cause ) {
		super( message, cause );
	}
}
