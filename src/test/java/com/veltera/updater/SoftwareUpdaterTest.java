package com.veltera.updater;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.swing.JDialog;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.veltera.rts.OSValidator;

/**
 * The updater run as a user runs it (its window on an X server) against an update site
 * in a folder, and the directory cleaner.
 */
public class SoftwareUpdaterTest {

	@TempDir
	Path dir;

	private int runUpdater(File conf) throws Exception {
		return runUpdater(SoftwareUpdater.class, conf);
	}

	private int runUpdater(Class<?> main, File conf) throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/xvfb-run").exists(), "no xvfb-run");
		ProcessBuilder pb = new ProcessBuilder("/usr/bin/xvfb-run", "-a",
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				main.getName(), "-c", conf.getPath()).inheritIO();
		Process p = pb.start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "updater still running");
		return p.exitValue();
	}

	/** An update site in a folder: app-2.1.zip (its lib/app.txt "build 2.1") and the swupdater.properties given. */
	private File site(String properties) throws IOException {
		File site = dir.resolve("site").toFile();
		site.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(site, "app-2.1.zip")))) {
			zip.putNextEntry(new ZipEntry("lib/app.txt"));
			zip.write("build 2.1".getBytes());
			zip.closeEntry();
		}
		Files.writeString(site.toPath().resolve("swupdater.properties"), properties);
		return site;
	}

	/** The updater's settings written to isupdater.properties. */
	private File conf(Properties p) throws IOException {
		File conf = dir.resolve("isupdater.properties").toFile();
		try (FileOutputStream out = new FileOutputStream(conf)) {
			p.store(out, null);
		}
		return conf;
	}

	@Test
	void installsANewerBuildThenFindsNoneNewer() throws Exception {
		File site = site("swupdater.version.app=2.1.0\nswupdater.lib.app=app-2.1.zip\n");
		File app = dir.resolve("app").toFile();
		File log = dir.resolve("updater.log").toFile();
		Properties p = new Properties();
		p.setProperty("swupdater.site", site.toURI().toString());
		p.setProperty("swupdater.version.app", "2.0.5");
		p.setProperty("swupdater.directory.app", app.getPath());
		p.setProperty("swupdater.logging", "true");
		p.setProperty("swupdater.logfile", log.getPath());
		File conf = conf(p);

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

	/** Runs the updater as a user who closes each message box it shows. */
	public static class ClosingMessages {
		public static void main(String[] args) {
			Thread user = new Thread(() -> {
				for (;;) {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing()) {
							w.dispose();
						}
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException ex) {
						return;
					}
				}
			});
			user.setDaemon(true);
			user.start();
			SoftwareUpdater.main(args);
		}
	}

	@Test
	void aPackageWithOneLibraryMissingIsNotInstalled() throws Exception {
		Assumptions.assumeTrue(OSValidator.isLinux(), "not linux");
		// the linux library is not on the site
		File site = site("swupdater.version.app=2.1.0\n"
				+ "swupdater.lib.linux.app=app-linux-2.1.zip\nswupdater.lib.app=app-2.1.zip\n");
		Properties p = new Properties();
		p.setProperty("swupdater.site", site.toURI().toString());
		p.setProperty("swupdater.version.app", "2.0.5");
		p.setProperty("swupdater.directory.app", dir.resolve("app").toString());
		File conf = conf(p);

		assertNotEquals(0, runUpdater(ClosingMessages.class, conf));
		Properties after = new Properties();
		after.load(Files.newInputStream(conf.toPath()));
		assertEquals("2.0.5", after.getProperty("swupdater.version.app"));
	}

	/** Reads the URL of its first argument and writes "read" or "refused" to the file of its second. */
	public static class Probe {
		public static void main(String[] args) throws IOException {
			String result = "read";
			try {
				new URL(args[0]).openStream().close();
			} catch (IOException ex) {
				result = "refused";
			}
			Files.writeString(Path.of(args[1]), result);
		}
	}

	@Test
	void ignoredCertificatesStayWithTheUpdatersOwnDownloads() throws Exception {
		File ks = dir.resolve("site.p12").toFile();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "site",
				"-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2")
				.inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(ks)) {
			store.load(in, "secret".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "secret".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", ex -> {
			byte[] body = "swupdater.version.app=2.0.5\n".getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			String site = "https://127.0.0.1:" + server.getAddress().getPort();
			File result = dir.resolve("probe.txt").toFile();
			Properties p = new Properties();
			p.setProperty("swupdater.site", site);
			p.setProperty("swupdater.version.app", "2.0.5");
			p.setProperty("swupdater.http.ignore_certificates", "true");
			// the program started after the check runs in the updater's process
			p.setProperty("swupdater.mainclass", Probe.class.getName() + " " + site + "/swupdater.properties " + result);
			File conf = conf(p);

			// the updater reads the site with the certificate it was told to ignore
			assertEquals(0, runUpdater(conf));
			// the program then still has its certificates checked
			assertEquals("refused", Files.readString(result.toPath()));
		} finally {
			server.stop(0);
		}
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
