package com.veltera.utility;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An element or type of the schema as the generator scans it: its components (child elements
 * in order), attributes, the type it refers to, extends or restricts, its simple type with its
 * length, picture and enumeration, and its occurrences.
 */
class Type {
    final QName name;
    final boolean qualified;
    String minOccurs;
    String maxOccurs;
    QName simpleType;
    Type refType;
    Type extension;
    Type restriction;
    final Map<QName, Type> components = new LinkedHashMap<QName, Type>();
    final Map<String, QName> attrNames = new LinkedHashMap<String, QName>();
    Set<String> enumeration;
    int length;
    String picture;

    Type(QName name, boolean qualified) {
        this.name = name;
        this.qualified = qualified;
    }
}
