package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ConfigTest {

	@Test
	void namesAfterThePrefixAndWithoutCase() {
		Config.setProperty(".test.cfg_value", "12");
		assertEquals("12", Config.getValue("veltera.TEST.cfg_value", null));
		assertEquals(12, Config.a(".test.cfg_other", ".test.cfg_value", -1));
		assertEquals(-1, Config.a(".test.cfg_other", ".test.cfg_none", -1));
		Config.setProperty(".test.cfg_flag", "on");
		assertTrue(Config.b(".test.cfg_flag", false));
		Config.unsetProperty(".test.cfg_flag");
		assertFalse(Config.b(".test.cfg_flag", false));
	}

	@Test
	void confFileAddsItsProperties() throws IOException {
		File f = File.createTempFile("veltera", ".properties");
		f.deleteOnExit();
		Files.writeString(f.toPath(), "veltera.test.cfg_file = yes\n");
		Config.loadConfFile(f.getPath(), true);
		assertTrue(Config.b(".test.cfg_file", false));
		assertThrows(IOException.class, () -> Config.loadConfFile(f.getPath() + ".none", true));
	}

	@Test
	void editionCheckRefusesWithoutLicense() {
		assertThrows(VelteraRuntimeException.class, () -> Config.checkEdition(6));
	}
}
