package IT.gallaza.isam;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Random;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IsamTest {
	@TempDir
	Path dir;

	static KeyDesc64 key(int start, int len, boolean dup) {
		KeyDesc64 k = new KeyDesc64();
		k.k_flags = (short) (dup ? 1 : 0);
		k.k_nparts = 1;
		k.k_part[0] = new KeyPart();
		k.k_part[0].kp_start = (short) start;
		k.k_part[0].kp_leng = (short) len;
		return k;
	}

	static byte[] rec(String s) {
		return String.format("%-20s", s).getBytes();
	}

	static int err(ThrowingRunnable r) {
		try {
			r.run();
			return 0;
		} catch (IsamException e) {
			return e.getIserrno();
		}
	}

	interface ThrowingRunnable {
		void run() throws IsamException;
	}

	/** Many records on a primary and a duplicate alternate key: splits keep both trees in order. */
	@Test
	void manyRecordsStayInKeyOrderThroughSplitsAndDeletes() throws Exception {
		for (int version : new int[] { 1, 2 }) {
			String fn = dir.resolve("big" + version).toString();
			Isam is = version == 1 ? Isam.buildNodeSize(fn, 20, key(0, 8, false), 0x801, (short) 0, (short) 0, 1)
					: Isam.build(fn, 20, key(0, 8, false), 0x801, null);
			is.addindex(key(8, 4, true));
			Random rnd = new Random(7);
			TreeSet<String> keys = new TreeSet<>();
			while (keys.size() < 3000) {
				String k = String.format("%08d", rnd.nextInt(1000000));
				if (keys.add(k))
					is.write(rec(k + String.format("%04d", rnd.nextInt(40))), 0);
			}
			byte[] r = new byte[20];
			int n = 0;
			for (String k : keys)
				if (n++ % 2 == 0)
					is.delete(rec(k), 0);
			is.close();

			Isam in = Isam.open(fn, 0x402);
			KeyDesc64 alt = new KeyDesc64();
			in.indexInfo(alt, 2);
			in.start(alt, 0, r, 0, Isam.ISFIRST);
			String prev = "";
			n = 0;
			while (err(() -> in.read(r, 0, Isam.ISNEXT)) == 0) {
				// duplicates of the alternate key come in the order they were written
				String k = new String(r, 8, 4) + String.format("%08d", in.getRecNum());
				assertTrue(k.compareTo(prev) > 0, k + " after " + prev);
				prev = k;
				n++;
			}
			assertEquals(1500, n);
			DictInfo64 d = new DictInfo64();
			in.indexInfo(d);
			assertEquals(1500, d.di_nrecords64);
			in.close();
		}
	}

	/** Record locks between two opens of one file; an exclusive open is refused while it is open. */
	@Test
	void recordLockBetweenTwoOpens() throws Exception {
		String fn = dir.resolve("lk").toString();
		Isam.build(fn, 20, key(0, 5, false), 0x801, null).close();
		Isam a = Isam.open(fn, 0x402), b = Isam.open(fn, 0x402);
		a.write(rec("00001one"), 0);
		byte[] r = rec("00001");
		a.start(null, 0, r, 0, Isam.ISEQUAL);
		a.read(r, 0, Isam.ISNEXT | Isam.ISLOCK);
		byte[] r2 = rec("00001");
		b.start(null, 0, r2, 0, Isam.ISEQUAL);
		assertEquals(107, err(() -> b.read(r2, 0, Isam.ISNEXT | Isam.ISLOCK)));
		assertEquals(107, err(() -> b.rewrite(rec("00001two"), 0)));
		assertEquals(113, err(() -> Isam.open(fn, 0x802).close()));
		a.release();
		b.rewrite(rec("00001two"), 0);
		a.close();
		b.close();
	}

	/** The holder of the shared header lock takes it exclusive, then frees it. */
	@Test
	void headerLockGoesFromSharedToExclusive() throws Exception {
		String fn = dir.resolve("hl").toString();
		Isam.build(fn, 20, key(0, 5, false), 0x801, null).close();
		OSFile f = OSFile.get();
		f.open(fn + ".idx", OSFile.O_RDWR);
		TreeManager tm = TreeManager.get(f, false, 0, null);
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			tm.headerLock(false);
			tm.headerLock(true);
			tm.headerUnlock();
			tm.headerLock(false);
		});
		tm.headerUnlock();
		f.close();
	}

	/** Under automatic locking a read frees the record the read before locked. */
	@Test
	void autoLockKeepsOnlyTheLastRecordRead() throws Exception {
		String fn = dir.resolve("al").toString();
		Isam.build(fn, 20, key(0, 5, false), 0x801, null).close();
		Isam a = Isam.open(fn, 0x202), b = Isam.open(fn, 0x402);
		a.write(rec("00001one"), 0);
		a.write(rec("00002two"), 0);
		byte[] r = new byte[20];
		a.read(r, 0, Isam.ISFIRST);
		assertEquals(107, err(() -> b.rewrite(rec("00001uno"), 0)));
		a.read(r, 0, Isam.ISNEXT);
		b.rewrite(rec("00001uno"), 0);
		assertEquals(107, err(() -> b.rewrite(rec("00002due"), 0)));
		a.close();
		b.close();
	}

	/** Holds record 00001 locked in its own process until its input ends. */
	public static class LockHolder {
		public static void main(String[] args) throws Exception {
			Isam is = Isam.open(args[0], 0x402);
			byte[] r = rec("00001");
			is.start(null, 0, r, 0, Isam.ISEQUAL);
			is.read(r, 0, Isam.ISNEXT | Isam.ISLOCK);
			System.out.println("locked");
			System.out.flush();
			while (System.in.read() >= 0)
				;
			is.close();
		}
	}

	/** A record lock taken in another process stops reads with lock and updates here. */
	@Test
	void recordLockOfAnotherProcess() throws Exception {
		String fn = dir.resolve("xp").toString();
		Isam is = Isam.build(fn, 20, key(0, 5, false), 0x801, null);
		is.write(rec("00001one"), 0);
		is.close();
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), LockHolder.class.getName(), fn).redirectErrorStream(true).start();
		try {
			assertEquals("locked", new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream())).readLine());
			Isam b = Isam.open(fn, 0x402);
			byte[] r = rec("00001");
			b.start(null, 0, r, 0, Isam.ISEQUAL);
			assertEquals(107, err(() -> b.read(r, 0, Isam.ISNEXT | Isam.ISLOCK)));
			assertEquals(107, err(() -> b.rewrite(rec("00001two"), 0)));
			p.getOutputStream().close();
			p.waitFor();
			b.rewrite(rec("00001two"), 0);
			b.close();
		} finally {
			p.destroy();
		}
	}
}
