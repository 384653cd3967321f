/*
 * Stand-in for gwt-jsonmaker's Jsonizer, which no registry serves. JsonizerGenerator writes the
 * class behind GWT.create(XJsonizer.class) for the bean X of XJsonizer's package.
 */
package org.jsonmaker.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

public interface Jsonizer
{
	/** The JSON text of the given object ("null" for null). */
	String asString( Object javaValue );

	/** The Java object for a JavaScript object of the form that asString writes; throws when it can't be read. */
	Object asJavaObject( JavaScriptObject javaScriptValue );
}
