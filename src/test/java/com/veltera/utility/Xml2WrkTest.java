package com.veltera.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The XML-to-working-storage generator (AbstractXml2Wrk) turns a schema of an XML
 * document into the working-storage record that holds it. The repository holds no concrete
 * generator, so the test gives the few settings the base class asks for.
 */
public class Xml2WrkTest {

	static class Gen extends AbstractXml2Wrk {
		Gen() {
			super("test.xsd");
		}

		protected String getPrefix() {
			return "x-";
		}

		protected boolean mustAddGroupNames() {
			return true;
		}

		protected boolean isDisambiguate() {
			return true;
		}

		protected String getDefaultNamespace(QName name, boolean space) {
			return name.ns;
		}

		protected void getQualifiedName(Type type, boolean firstLevel, String parentNamespace, StringBuilder sb) {
			sb.append('"').append(type.name.name).append('"');
		}

		protected boolean isElementFormQualified() {
			return false;
		}

		protected int getFixedLength() {
			// strings without a length get the default fixed size
			return 0;
		}

		String generate(String xsd) throws Exception {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element schema = f.newDocumentBuilder().parse(new ByteArrayInputStream(xsd.getBytes("UTF-8"))).getDocumentElement();
			addNamespaces(schema);
			ElementIterator it = new ElementIterator(schema);
			Element root = it.next();
			Type type = scanElement(root, false);
			StringBuilder sb = new StringBuilder();
			getCode(type, 1, null, sb, new Vector<Type>());
			return sb.toString();
		}
	}

	private static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<xs:element name=\"customer\"><xs:complexType><xs:sequence>"
			+ "<xs:element name=\"name\"><xs:simpleType><xs:restriction base=\"xs:string\">"
			+ "<xs:maxLength value=\"20\"/></xs:restriction></xs:simpleType></xs:element>"
			+ "<xs:element name=\"id\" type=\"xs:int\"/>"
			+ "<xs:element name=\"order\" type=\"xs:string\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>"
			+ "</xs:sequence><xs:attribute name=\"vip\" type=\"xs:boolean\"/></xs:complexType></xs:element>"
			+ "</xs:schema>";

	@Test
	void schemaBecomesAWorkingStorageRecord() throws Exception {
		String wrk = new Gen().generate(XSD);
		String eol = AbstractXml2Wrk.eol;
		assertTrue(wrk.startsWith("01 x-customer identified by \"customer\"." + eol), wrk);
		assertTrue(wrk.contains("03 x-vip-attr identified by 'vip' is attribute pic x(80)."), wrk);
		assertTrue(wrk.contains("05 x-name-data pic x(20)."), wrk);
		assertTrue(wrk.contains("05 x-id-data pic s9(10)."), wrk);
		assertTrue(wrk.contains("*> optional" + eol + "   03 x-order identified by \"order\" occurs dynamic capacity x-order-cap."), wrk);
	}

	@Test
	void namesUsedTwiceAreMadeUnique() throws Exception {
		String wrk = new Gen().generate("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<xs:element name=\"doc\"><xs:complexType><xs:sequence>"
				+ "<xs:element name=\"from\"><xs:complexType><xs:sequence><xs:element name=\"city\" type=\"xs:string\"/>"
				+ "</xs:sequence></xs:complexType></xs:element>"
				+ "<xs:element name=\"to\"><xs:complexType><xs:sequence><xs:element name=\"city\" type=\"xs:string\"/>"
				+ "</xs:sequence></xs:complexType></xs:element>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema>");
		assertTrue(wrk.contains("05 x-city identified by \"city\"."), wrk);
		assertTrue(wrk.contains("05 x-city-1 identified by \"city\"."), wrk);
		assertTrue(wrk.contains("07 x-city-data-1 pic x(80)."), wrk);
	}

	/**
	 * The elements of a restriction of a user-defined complex type are written, a
	 * pattern of digit escapes with a count gives that many digits, negativeInteger is a number.
	 */
	@Test
	void restrictionElementsDigitPatternsAndNegativeIntegers() throws Exception {
		String wrk = new Gen().generate("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<xs:element name=\"doc\"><xs:complexType><xs:complexContent><xs:restriction base=\"base\">"
				+ "<xs:sequence><xs:element name=\"code\"><xs:simpleType><xs:restriction base=\"xs:string\">"
				+ "<xs:pattern value=\"\\d{5}\"/></xs:restriction></xs:simpleType></xs:element>"
				+ "<xs:element name=\"debt\" type=\"xs:negativeInteger\"/></xs:sequence>"
				+ "</xs:restriction></xs:complexContent></xs:complexType></xs:element></xs:schema>");
		assertTrue(wrk.contains("x-code-data pic 9(5)."), wrk);
		assertTrue(wrk.contains("x-debt-data pic s9(18)."), wrk);
	}
}
