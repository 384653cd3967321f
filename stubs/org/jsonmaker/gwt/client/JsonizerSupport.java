/*
 * Stand-in for gwt-jsonmaker's runtime, which no registry serves: what the jsonizers that
 * JsonizerGenerator writes call to write and read JSON values.
 */
package org.jsonmaker.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsonUtils;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;

import java.util.Collection;
import java.util.function.Function;

public final class JsonizerSupport
{
	/** JSON has no literal for Infinity and NaN, so those travel as the strings "Infinity", "-Infinity" and "NaN". */
	public static JSONValue number( double value )
	{
		return Double.isNaN( value ) || Double.isInfinite( value ) ? new JSONString( String.valueOf( value ) ) : new JSONNumber( value );
	}

	public static <T> JSONArray array( Collection<T> values, Function<T, JSONValue> encoder )
	{
		JSONArray array = new JSONArray();
		for ( T value : values )
		{
			array.set( array.size(), encoder.apply( value ) );
		}
		return array;
	}

	/** Any JavaScript value, whatever its type, as a JSON value. */
	public static JSONValue value( JavaScriptObject object )
	{
		return JSONParser.parseStrict( JsonUtils.stringify( object ) );
	}

	public static boolean present( JSONValue value )
	{
		return value != null && value.isNull() == null;
	}

	public static double number( JSONValue value )
	{
		JSONNumber number = value.isNumber();
		return number != null ? number.doubleValue() : Double.parseDouble( string( value ) );
	}

	public static String string( JSONValue value )
	{
		JSONString string = value.isString();
		if ( string == null ) throw unexpected( "a string", value );
		return string.stringValue();
	}

	public static boolean bool( JSONValue value )
	{
		JSONBoolean bool = value.isBoolean();
		if ( bool == null ) throw unexpected( "a boolean", value );
		return bool.booleanValue();
	}

	public static JSONObject object( JSONValue value )
	{
		JSONObject object = value.isObject();
		if ( object == null ) throw unexpected( "an object", value );
		return object;
	}

	public static <T, C extends Collection<T>> C collect( JSONValue value, C values, Function<JSONValue, T> decoder )
	{
		JSONArray array = value.isArray();
		if ( array == null ) throw unexpected( "an array", value );
		for ( int i = 0; i < array.size(); i++ )
		{
			values.add( present( array.get( i ) ) ? decoder.apply( array.get( i ) ) : null );
		}
		return values;
	}

	private static IllegalArgumentException unexpected( String expected, JSONValue value )
	{
		return new IllegalArgumentException( "Expected " + expected + " but found " + value );
	}
}
