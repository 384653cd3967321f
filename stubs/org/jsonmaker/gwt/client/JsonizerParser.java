/*
 * Stand-in for gwt-jsonmaker's JsonizerParser, which no registry serves.
 */
package org.jsonmaker.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsonUtils;

public final class JsonizerParser
{
	/** The JavaScript object for the given JSON text. */
	public static JavaScriptObject evaluate( String json )
	{
		return JsonUtils.safeEval( json );
	}
}
