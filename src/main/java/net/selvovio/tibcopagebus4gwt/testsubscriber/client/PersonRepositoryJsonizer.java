package net.selvovio.tibcopagebus4gwt.testsubscriber.client;

import org.jsonmaker.gwt.client.Jsonizer;

/**
 * 
 * GWT will provide the actual jsonzers at compile time by extending the Jsonizer interface
 * and then calling the create method for this (or any other supported type). 
 * 
 *
 */
public interface PersonRepositoryJsonizer extends Jsonizer 
{

}
