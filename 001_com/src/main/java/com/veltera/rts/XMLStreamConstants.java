package com.veltera.rts;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds XML namespace URIs and the fixed lookup from XML Schema simple type names to the primitive
 * type codes below. It has only static members and a private constructor, so it is never
 * instantiated.
 */
public class XMLStreamConstants {
    public final static String NS_XMLSCHEMA          = "http://www.w3.org/2001/XMLSchema"; //$NON-NLS-1$
    public final static String NS_XMLSCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance"; //$NON-NLS-1$
    
    /* Map between XML Schema Simple Types and velteRa primitive types */
    public static final Map<String, String> xsdSimpleTypes;

    
    /**
     * Constants used to identify alphanumeric primitive type.
     */
    public static final String STRING = "S"; //$NON-NLS-1$
    /**
     * Constants used to identify floating point primitive type.
     */
    public static final String FLOAT  = "F"; //$NON-NLS-1$
    /**
     * Constants used to identify double primitive type.
     */
    public static final String DOUBLE  = "D"; //$NON-NLS-1$
    /**
     * Constants used to identify long primitive type.
     */
    public static final String LONG   = "I64"; //$NON-NLS-1$
    /**
     * Constants used to identify integer primitive type.
     */
    public static final String INT    = "I32"; //$NON-NLS-1$
    /**
     * Constants used to identify short primitive type.
     */
    public static final String SHORT  = "I16"; //$NON-NLS-1$
    /**
     * Constants used to identify byte primitive type.
     */
    public static final String BYTE   = "I8"; //$NON-NLS-1$
    /**
     * Constants used to identify date primitive type.
     */
    public static final String DATE   = "date"; //$NON-NLS-1$
    
    static {
      // The map is filled once here and then wrapped read-only. Lookups are case-sensitive, so
      // "Date" or "xs:date" will not match "date".
      Map<String, String> map = new HashMap<String, String>();
                           
      // primitive datatypes
      map.put("duration",     XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("dateTime",     XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("time",         XMLStreamConstants.STRING); //$NON-NLS-1$
      // Only "date" maps to DATE. The other time-related types such as dateTime, time and the g*
      // types stay STRING.
      map.put("date",         XMLStreamConstants.DATE); //$NON-NLS-1$
      map.put("gYearMonth",   XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("gYear",        XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("gMonthDay",    XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("gDay",         XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("gMonth",       XMLStreamConstants.STRING); //$NON-NLS-1$
      // boolean has no code of its own and is treated as alphanumeric.
      map.put("boolean",      XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("base64Binary", XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("hexBinary",    XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("float",        XMLStreamConstants.FLOAT); //$NON-NLS-1$
      map.put("double",       XMLStreamConstants.DOUBLE); //$NON-NLS-1$
      map.put("anyURI",       XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("QName",        XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("NOTATION",     XMLStreamConstants.STRING); //$NON-NLS-1$
      
      // derived datatypes
      map.put("string",       XMLStreamConstants.STRING); //$NON-NLS-1$
      // decimal maps to DOUBLE, so values beyond double precision lose digits.
      map.put("decimal",      XMLStreamConstants.DOUBLE); //$NON-NLS-1$
      map.put("normalizedString",   XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("integer",      XMLStreamConstants.LONG);   //$NON-NLS-1$
      map.put("token",          XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("nonPositiveInteger", XMLStreamConstants.LONG); //$NON-NLS-1$
      map.put("long",          XMLStreamConstants.LONG); //$NON-NLS-1$
      map.put("nonNegativeInteger", XMLStreamConstants.LONG); //$NON-NLS-1$
      map.put("language",      XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("Name",        XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("NMTOKEN",       XMLStreamConstants.STRING); //$NON-NLS-1$
      // Like the other integer kinds, negativeInteger maps to LONG.
      map.put("negativeInteger", XMLStreamConstants.LONG); //$NON-NLS-1$
      map.put("int",            XMLStreamConstants.INT); //$NON-NLS-1$
      // unsignedLong shares LONG with the signed kinds, even though its upper range exceeds a
      // signed 64-bit value.
      map.put("unsignedLong",   XMLStreamConstants.LONG); //$NON-NLS-1$
      map.put("positiveInteger", XMLStreamConstants.LONG); //$NON-NLS-1$
      map.put("NCName",         XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("NMTOKENS",        XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("short",          XMLStreamConstants.SHORT); //$NON-NLS-1$
      // Unsigned types are mapped to the signed code of the same width. For example, an
      // unsignedInt of 4294967295 does not fit in I32.
      map.put("unsignedInt",    XMLStreamConstants.INT); //$NON-NLS-1$
      map.put("ID",        XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("IDREF",        XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("ENTITY",       XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("byte",          XMLStreamConstants.BYTE); //$NON-NLS-1$
      map.put("unsignedShort", XMLStreamConstants.SHORT); //$NON-NLS-1$
      map.put("IDREFS",      XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("ENTITIES",    XMLStreamConstants.STRING); //$NON-NLS-1$
      map.put("unsignedByte",   XMLStreamConstants.BYTE); //$NON-NLS-1$
      
      // Callers get a read-only view, so any put on xsdSimpleTypes throws
      // UnsupportedOperationException.
      xsdSimpleTypes = Collections.unmodifiableMap( map );
    }
    
    private XMLStreamConstants() {
    	
    }
    
    /**
     * Returns <code>true</code> if and only if the specified type is an XML
     * Schema simple type.
     * 
     * @param type
     *            The type.
     * @return <code>true</code> if and only if the specified type is an XML
     *         Schema simple type; <code>false</code> otherwise.
     */
    public static boolean isSimpleType(String type) {
        // A null type returns false, because HashMap accepts a null key lookup and no null key is
        // ever stored.
        return XMLStreamConstants.xsdSimpleTypes.containsKey(type);
    }
}
