package com.veltera.compiler.remote.server;

import com.veltera.compiler.remote.Constants;
import com.veltera.compiler.remote.InputData;
import com.veltera.compiler.remote.OutputData;
import com.veltera.compiler.remote.PPFileOutput;
import com.veltera.compiler.remote.RemoteBridgeFile;
import com.veltera.compiler.remote.RemoteFile;
import com.veltera.rpc.dualrpc.server.AbstractServerRpcHandler;
import com.veltera.rpc.dualrpc.server.DualRpcServer;
import com.veltera.rpc.dualrpc.server.DualRpcServerDispatcher;
import com.veltera.rts.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * The remote compiler (main): listens on the port of ".remotecompiler.port" (11999) for the
 * compiler's client (client.Client, Pcc with veltera.remotecompiler.host set). Each source comes
 * back as its translation (no preprocessor is set up here, so the source itself) or, when asked to
 * compile on the server, compiled by Pcc in a folder of its own: the Java source, the classes and
 * the listing and error files the options ask for.
 */
public class RemoteCompiler extends AbstractServerRpcHandler
{
	private static final String PCC = "com.veltera.compiler.Pcc";

	public RemoteCompiler(DualRpcServerDispatcher dispatcher)
	{
		super(dispatcher);
	}

	public static void main(String[] args) throws Exception
	{
		int port = Config.getIntValue(".remotecompiler.port", 11999);
		DualRpcServer svr = new DualRpcServer(null, port, true, "RemoteCompiler");
		svr.registerServerSideHandlerClassname(RemoteCompiler.class.getName());
		svr.listen();
	}

	/**
	 * A file of the compilation as it is sent back: name is its path as the client writes it;
	 * kind 0 a plain file, else a bridge file of that kind (2 easy linkage, 3 service bridge).
	 */
	public static RemoteFile createRemoteFile(String path, String name, int kind) throws IOException
	{
		byte[] content = Files.readAllBytes(new File(path).toPath());
		return kind == 0 ? new RemoteFile(name, content) : new RemoteBridgeFile(name, content, kind);
	}

	public OutputData compile(InputData in) throws IOException, InterruptedException
	{
		File work = Files.createTempDirectory("remotecompiler").toFile();
		File src = new File(work, Constants.SOURCE_FOLDER);
		File cls = new File(work, Constants.CLASS_FOLDER);
		File lst = new File(work, Constants.LISTING_FOLDER);
		File err = new File(work, Constants.ERROR_FOLDER);
		src.mkdirs();
		cls.mkdirs();
		lst.mkdirs();
		err.mkdirs();
		OutputData out = new OutputData();
		StringBuilder stdOut = new StringBuilder(), stdErr = new StringBuilder();
		try
		{
			RemoteFile[] books = in.getCopyBooks();
			for (int i = 0; books != null && i < books.length; i++)
				Files.write(new File(src, new File(books[i].getPath()).getName()).toPath(), books[i].getContent());
			RemoteFile[] files = in.getInputFiles() != null ? in.getInputFiles() : new RemoteFile[0];
			PPFileOutput[] outputs = new PPFileOutput[files.length];
			for (int i = 0; i < files.length; i++)
			{
				File source = new File(src, new File(files[i].getPath()).getName());
				Files.write(source.toPath(), files[i].getContent());
				outputs[i] = new PPFileOutput(files[i].getPath());
				if (!in.getCompile())
				{
					outputs[i].setTranslatedFile(new RemoteFile(files[i].getPath(), files[i].getContent()));
					continue;
				}
				delete(cls);
				delete(lst);
				delete(err);
				cls.mkdirs();
				lst.mkdirs();
				err.mkdirs();
				int rc = runPcc(in, source, cls, lst, err, stdOut, stdErr);
				if (out.getExitCode() == 0)
					out.setExitCode(rc);
				List<RemoteFile> classes = new ArrayList<RemoteFile>();
				collect(cls, cls, ".class", classes);
				outputs[i].setClassFiles(classes.toArray(new RemoteFile[classes.size()]));
				List<RemoteFile> java = new ArrayList<RemoteFile>();
				collect(cls, cls, ".java", java);
				collect(src, src, ".java", java);
				if (!java.isEmpty())
					outputs[i].setJavaFile(java.get(0));
				List<RemoteFile> listing = new ArrayList<RemoteFile>();
				collect(lst, lst, "", listing);
				if (in.getListing() && !listing.isEmpty())
					outputs[i].setVelteraListingFile(listing.get(0));
				List<RemoteFile> error = new ArrayList<RemoteFile>();
				collect(err, err, "", error);
				if (in.getError() && !error.isEmpty())
					outputs[i].setVelteraErrorFile(error.get(0));
			}
			out.setPreProcessorFilesOutput(outputs);
		}
		finally
		{
			delete(work);
		}
		out.setStdOut(stdOut.toString());
		out.setStdErr(stdErr.toString());
		return out;
	}

	/** Pcc in a process of its own on the source, with the client's options and this folders. */
	private static int runPcc(InputData in, File source, File cls, File lst, File err, StringBuilder stdOut,
			StringBuilder stdErr) throws IOException, InterruptedException
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(PCC);
		Hashtable options = in.getCompileOptions();
		if (options != null)
		{
			for (Enumeration e = options.keys(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();
				if (!key.equals("-od=") && !key.equals("-lo=") && !key.equals("-eo="))
					cmd.add(key + options.get(key));
			}
		}
		cmd.add("-od=" + cls.getPath());
		cmd.add("-lo=" + lst.getPath());
		cmd.add("-eo=" + err.getPath());
		cmd.add(source.getPath());
		Process p = new ProcessBuilder(cmd).directory(source.getParentFile()).start();
		p.getOutputStream().close();
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		Thread t = new Thread(() -> copy(p.getErrorStream(), errBytes));
		t.start();
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		copy(p.getInputStream(), outBytes);
		t.join();
		int rc = p.waitFor();
		stdOut.append(outBytes.toString());
		stdErr.append(errBytes.toString());
		if (in.getShowMessagesOnSysErr())
			System.err.print(errBytes.toString());
		return rc;
	}

	private static void copy(InputStream in, ByteArrayOutputStream out)
	{
		try
		{
			in.transferTo(out);
		}
		catch (IOException e)
		{
			// the process is gone
		}
	}

	/** The files under dir ending with ext, named by their path below base. */
	private static void collect(File base, File dir, String ext, List<RemoteFile> files) throws IOException
	{
		File[] list = dir.listFiles();
		for (int i = 0; list != null && i < list.length; i++)
		{
			if (list[i].isDirectory())
				collect(base, list[i], ext, files);
			else if (list[i].getName().endsWith(ext))
				files.add(createRemoteFile(list[i].getPath(), base.toPath().relativize(list[i].toPath()).toString(), 0));
		}
	}

	private static void delete(File f)
	{
		File[] list = f.listFiles();
		for (int i = 0; list != null && i < list.length; i++)
			delete(list[i]);
		f.delete();
	}
}
