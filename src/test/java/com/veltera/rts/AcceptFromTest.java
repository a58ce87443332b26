package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.*;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * ACCEPT FROM DATE / DAY / DAY-OF-WEEK / TIME / ENVIRONMENT as generated code gets them from the
 * runtime.
 */
class AcceptFromTest {

	@AfterEach
	void realClock() {
		CurrentDate.set(new CurrentDate());
	}

	@Test
	void dateFormsArePaddedDigits() {
		CurrentDate.set(new CurrentDate() {
			protected GregorianCalendar now() {
				GregorianCalendar c = new GregorianCalendar(2005, 0, 7, 8, 4, 9);
				c.set(GregorianCalendar.MILLISECOND, 60);
				return c;
			}
		});
		assertEquals("050107", Factory.acceptFromDate().toString());
		assertEquals("20050107", Factory.acceptFromCenturyDate().toString());
		assertEquals("05007", Factory.acceptFromDay().toString());
		assertEquals("2005007", Factory.acceptFromCenturyDay().toString());
		assertEquals("5", Factory.acceptFromDayOfWeek().toString()); // a Friday
		assertEquals("08040906", Factory.acceptFromTime().toString());
	}
	/** DISPLAY UPON ENVIRONMENT-NAME then -VALUE sets the variable ACCEPT FROM ENVIRONMENT reads. */
	@Test
	void environmentValueIsOfTheNameDisplayedBefore() {
		Factory.displayUponEnvName("  RTL_TEST_VAR  ", false);
		Factory.displayUponEnvValue("V1", false);
		assertEquals("V1", Factory.acceptFromEnvValue(false));
		assertEquals("V1", Factory.acceptFromEnv("RTL_TEST_VAR", true));
		// a name nobody set: null, or AcceptException for an ON EXCEPTION
		assertNull(Factory.acceptFromEnv("RTL_NO_SUCH_VAR", false));
		assertThrows(AcceptException.class, () -> Factory.acceptFromEnv("RTL_NO_SUCH_VAR", true));
		assertArrayEquals(new String[] {"A", "B"}, Factory.displayUponCommandLine(" A  B "));
	}
}
