package com.veltera.updater;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The updater run as a user runs it (its window on an X server) against an update site
 * in a folder, and the directory cleaner.
 */
public class SoftwareUpdaterTest {

	@TempDir
	Path dir;

	private int runUpdater(File conf) throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/xvfb-run").exists(), "no xvfb-run");
		ProcessBuilder pb = new ProcessBuilder("/usr/bin/xvfb-run", "-a",
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				SoftwareUpdater.class.getName(), "-c", conf.getPath()).inheritIO();
		Process p = pb.start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "updater still running");
		return p.exitValue();
	}

	@Test
	void installsANewerBuildThenFindsNoneNewer() throws Exception {
		File site = dir.resolve("site").toFile();
		site.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(site, "app-2.1.zip")))) {
			zip.putNextEntry(new ZipEntry("lib/app.txt"));
			zip.write("build 2.1".getBytes());
			zip.closeEntry();
		}
		Files.writeString(site.toPath().resolve("swupdater.properties"),
				"swupdater.version.app=2.1.0\nswupdater.lib.app=app-2.1.zip\n");
		File app = dir.resolve("app").toFile();
		File log = dir.resolve("updater.log").toFile();
		File conf = dir.resolve("isupdater.properties").toFile();
		Properties p = new Properties();
		p.setProperty("swupdater.site", site.toURI().toString());
		p.setProperty("swupdater.version.app", "2.0.5");
		p.setProperty("swupdater.directory.app", app.getPath());
		p.setProperty("swupdater.logging", "true");
		p.setProperty("swupdater.logfile", log.getPath());
		try (FileOutputStream out = new FileOutputStream(conf)) {
			p.store(out, null);
		}

		assertEquals(0, runUpdater(conf));
		assertEquals("build 2.1", Files.readString(new File(app, "lib/app.txt").toPath()));
		Properties after = new Properties();
		after.load(Files.newInputStream(conf.toPath()));
		assertEquals("2.1.0", after.getProperty("swupdater.version.app"));

		assertEquals(0, runUpdater(conf));
		String text = Files.readString(log.toPath());
		assertTrue(text.contains("Current version: 2.1.0"), text);
		assertTrue(text.contains("No update required"), text);
	}

	@Test
	void cleanerDeletesWhatIsOlderThanTheTimestamp() throws Exception {
		File old = dir.resolve("d/sub/old.txt").toFile();
		old.getParentFile().mkdirs();
		Files.writeString(old.toPath(), "old");
		old.setLastModified(System.currentTimeMillis() - 60000);
		File young = dir.resolve("d/young.txt").toFile();
		Files.writeString(young.toPath(), "young");
		young.setLastModified(System.currentTimeMillis() + 60000);

		DirectoryCleaner.main(new String[] { Long.toString(System.currentTimeMillis()), dir.resolve("d").toString() });
		assertFalse(old.exists());
		// a directory left empty goes too
		assertFalse(old.getParentFile().exists());
		assertTrue(young.exists());
	}
}
