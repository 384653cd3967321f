/*
 * Stand-in for gwt-jsonmaker's generator, which no registry serves: writes the class behind
 * GWT.create(XJsonizer.class) for the bean X of XJsonizer's package, from X's getter/setter pairs
 * of String, primitives and their wrappers, Date, nested beans and collections of them.
 */
package org.jsonmaker.gwt.rebind;

import com.google.gwt.core.ext.Generator;
import com.google.gwt.core.ext.GeneratorContext;
import com.google.gwt.core.ext.TreeLogger;
import com.google.gwt.core.ext.UnableToCompleteException;
import com.google.gwt.core.ext.typeinfo.JClassType;
import com.google.gwt.core.ext.typeinfo.JMethod;
import com.google.gwt.core.ext.typeinfo.JPrimitiveType;
import com.google.gwt.core.ext.typeinfo.JType;
import com.google.gwt.core.ext.typeinfo.TypeOracle;
import com.google.gwt.user.rebind.ClassSourceFileComposerFactory;
import com.google.gwt.user.rebind.SourceWriter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class JsonizerGenerator extends Generator
{
	private static final String SUPPORT = "org.jsonmaker.gwt.client.JsonizerSupport.";

	private TypeOracle types;
	/** The beans that the jsonizer writes and reads, the one it is named for first. */
	private final List<JClassType> beans = new ArrayList<JClassType>();

	@Override
	public String generate( TreeLogger logger, GeneratorContext context, String typeName ) throws UnableToCompleteException
	{
		types = context.getTypeOracle();
		JClassType jsonizer = types.findType( typeName );
		JClassType bean = types.findType( typeName.replaceFirst( "Jsonizer$", "" ) );
		if ( bean == null || bean == jsonizer )
		{
			logger.log( TreeLogger.ERROR, "No bean class for " + typeName + ": it must be named as the jsonizer without 'Jsonizer'" );
			throw new UnableToCompleteException();
		}
		String packageName = jsonizer.getPackage().getName();
		String className = jsonizer.getSimpleSourceName() + "Impl";
		PrintWriter printWriter = context.tryCreate( logger, packageName, className );
		if ( printWriter != null )
		{
			ClassSourceFileComposerFactory factory = new ClassSourceFileComposerFactory( packageName, className );
			factory.addImplementedInterface( jsonizer.getQualifiedSourceName() );
			factory.addImport( "com.google.gwt.json.client.*" );
			SourceWriter out = factory.createSourceWriter( context, printWriter );
			beans.clear();
			String beanName = bean.getQualifiedSourceName();
			out.println( "public String asString(Object value) { return " + encode( bean, "((" + beanName + ") value)" ) + ".toString(); }" );
			out.println( "public Object asJavaObject(com.google.gwt.core.client.JavaScriptObject value) {" );
			out.println( "  return value == null ? null : " + decode( bean, SUPPORT + "value(value)" ) + "; }" );
			for ( int i = 0; i < beans.size(); i++ )
			{
				writeBean( out, beans.get( i ) );
			}
			out.commit( logger );
		}
		return packageName + "." + className;
	}

	private void writeBean( SourceWriter out, JClassType bean )
	{
		String name = bean.getQualifiedSourceName();
		List<JMethod[]> properties = properties( bean );
		out.println( "private static JSONValue encode" + id( bean ) + "(" + name + " o) {" );
		out.println( "  JSONObject json = new JSONObject();" );
		for ( JMethod[] property : properties )
		{
			out.println( "  json.put(\"" + propertyName( property[1] ) + "\", " + encode( property[0].getReturnType(), "o." + property[0].getName() + "()" ) + ");" );
		}
		out.println( "  return json; }" );
		out.println( "private static " + name + " decode" + id( bean ) + "(JSONValue value) {" );
		out.println( "  JSONObject json = " + SUPPORT + "object(value); " + name + " o = new " + name + "(); JSONValue v;" );
		for ( JMethod[] property : properties )
		{
			out.println( "  if (" + SUPPORT + "present(v = json.get(\"" + propertyName( property[1] ) + "\"))) o." + property[1].getName() + "(" + decode( property[0].getReturnType(), "v" ) + ");" );
		}
		out.println( "  return o; }" );
	}

	/** The getter and setter of each property of the bean and its superclasses. */
	private static List<JMethod[]> properties( JClassType bean )
	{
		List<JMethod[]> properties = new ArrayList<JMethod[]>();
		for ( JClassType type = bean; type.getSuperclass() != null; type = type.getSuperclass() )
		{
			for ( JMethod getter : type.getMethods() )
			{
				String property = getter.getName().replaceFirst( "^(get|is)", "" );
				JMethod setter = type.findMethod( "set" + property, new JType[] { getter.getReturnType() } );
				if ( !property.equals( getter.getName() ) && getter.getParameters().length == 0 && getter.isPublic() && !getter.isStatic() && setter != null && setter.isPublic() )
				{
					properties.add( new JMethod[] { getter, setter } );
				}
			}
		}
		return properties;
	}

	private static String propertyName( JMethod setter )
	{
		return Character.toLowerCase( setter.getName().charAt( 3 ) ) + setter.getName().substring( 4 );
	}

	/** A JSONValue expression for the Java value x of the given type. */
	private String encode( JType type, String x )
	{
		JPrimitiveType primitive = primitive( type );
		JClassType element = element( type );
		String json;
		if ( primitive == JPrimitiveType.BOOLEAN ) json = "JSONBoolean.getInstance(" + x + ")";
		else if ( primitive == JPrimitiveType.CHAR ) json = "new JSONString(String.valueOf(" + x + "))";
		else if ( primitive != null ) json = SUPPORT + "number(" + x + ")";
		else if ( is( type, "java.lang.String" ) ) json = "new JSONString(" + x + ")";
		else if ( is( type, "java.util.Date" ) ) json = SUPPORT + "number(" + x + ".getTime())";
		else if ( element != null ) json = SUPPORT + "array(" + x + ", e -> " + encode( element, "((" + element.getQualifiedSourceName() + ") e)" ) + ")";
		else json = "encode" + id( type.isClass() ) + "(" + x + ")";
		return type.isPrimitive() != null ? json : "(" + x + " == null ? JSONNull.getInstance() : " + json + ")";
	}

	/** A Java expression of the given type for the JSONValue v, which is neither null nor JSON null. */
	private String decode( JType type, String v )
	{
		JPrimitiveType primitive = primitive( type );
		JClassType element = element( type );
		if ( primitive == JPrimitiveType.BOOLEAN ) return SUPPORT + "bool(" + v + ")";
		if ( primitive == JPrimitiveType.CHAR ) return SUPPORT + "string(" + v + ").charAt(0)";
		if ( primitive != null ) return "(" + primitive.getSimpleSourceName() + ") " + SUPPORT + "number(" + v + ")";
		if ( is( type, "java.lang.String" ) ) return SUPPORT + "string(" + v + ")";
		if ( is( type, "java.util.Date" ) ) return "new java.util.Date((long) " + SUPPORT + "number(" + v + "))";
		if ( element != null )
		{
			boolean set = type.isClassOrInterface().isAssignableTo( types.findType( "java.util.Set" ) );
			return SUPPORT + "collect(" + v + ", new java.util." + ( set ? "LinkedHashSet" : "ArrayList" ) + "<" + element.getQualifiedSourceName() + ">(), e -> " + decode( element, "e" ) + ")";
		}
		return "decode" + id( type.isClass() ) + "(" + v + ")";
	}

	/** The primitive type, or the one that a wrapper boxes; null for any other type. */
	private static JPrimitiveType primitive( JType type )
	{
		for ( JPrimitiveType primitive : JPrimitiveType.values() )
		{
			if ( type == primitive || type.getQualifiedSourceName().equals( primitive.getQualifiedBoxedSourceName() ) ) return primitive;
		}
		return null;
	}

	/** The element type of a collection; null for any other type. */
	private JClassType element( JType type )
	{
		JClassType collection = type.isClassOrInterface();
		if ( collection == null || !collection.isAssignableTo( types.findType( "java.util.Collection" ) ) ) return null;
		return collection.isParameterized() != null ? collection.isParameterized().getTypeArgs()[0] : types.getJavaLangObject();
	}

	private static boolean is( JType type, String name )
	{
		return type.getErasedType().getQualifiedSourceName().equals( name );
	}

	/** The name that the bean's methods carry; the bean is written too if it isn't yet. */
	private String id( JClassType bean )
	{
		if ( !beans.contains( bean ) ) beans.add( bean );
		return bean.getQualifiedSourceName().replace( '.', '_' );
	}
}
