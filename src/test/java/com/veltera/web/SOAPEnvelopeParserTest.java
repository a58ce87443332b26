package com.veltera.web;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/** The called program's name is the first element of the envelope's Body. */
class SOAPEnvelopeParserTest {

	static SOAPEnvelopeParser parse(String xml) throws Exception {
		return new SOAPEnvelopeParser(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	void methodOfTheBodyIsFoundInBothSoapVersions() throws Exception {
		SOAPEnvelopeParser p = parse("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"" + SOAPEnvelopeParser.NAMESPACE1
				+ "\"><s:Header><h:auth xmlns:h=\"urn:h\">x</h:auth></s:Header><s:Body>"
				+ "<m:GETCUST xmlns:m=\"urn:cust\"><ID>1</ID></m:GETCUST><m:OTHER xmlns:m=\"urn:o\"/></s:Body></s:Envelope>");
		assertEquals("GETCUST", p.getMethodName());
		assertEquals("urn:cust", p.getMethodURI());

		p = parse("<e:Envelope xmlns:e=\"" + SOAPEnvelopeParser.NAMESPACE2 + "\"><e:Body><PAY/></e:Body></e:Envelope>");
		assertEquals("PAY", p.getMethodName());
		assertEquals("", p.getMethodURI());
	}

	@Test
	void envelopeOfAnotherNamespaceOrEmptyBodyNamesNoMethod() throws Exception {
		assertNull(parse("<Envelope xmlns=\"urn:x\"><Body><PAY/></Body></Envelope>").getMethodName());
		assertNull(parse("<s:Envelope xmlns:s=\"" + SOAPEnvelopeParser.NAMESPACE1 + "\"><s:Body/></s:Envelope>")
				.getMethodName());
	}
}
