package com.cymevel.cobol.compiler;

/**
 * These constants are inlined into callers; changing them requires recompiling those classes.
 */
public class Version {
    public final static String PRODUCT = "Examplesoft COBOL Compiler";
    public final static String NUMBER = "2026.08.1";
    public final static String COMPANY = "Examplesoft Inc";
    public final static String COPYRIGHT = "(C) Copyright 2026" + COMPANY;

}
