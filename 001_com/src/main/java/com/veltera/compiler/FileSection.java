package com.veltera.compiler;

/**
 * The FILE SECTION: the FD, SD and XD entries with their records.
 */
public class FileSection extends DataSection {
	FileDescriptorList fdArray = new FileDescriptorList();

	@Override
	void readEntries() throws GeneralErrorException, EndOfProgramException {
		Token t;
		while ((t = tm.getToken()).getToknum() == TOK_FD || t.getToknum() == TOK_SD
				|| t.getToknum() == TOK_XD || t.getToknum() == TOK_RD) {
			if (t.getToknum() == TOK_RD)
				break;
			FileDescriptor fd = new FileDescriptor(t, pc, tm, error, t.getToknum() == TOK_XD);
			fdArray.addItem(fd);
			VariableDeclarationList l = (VariableDeclarationList) fd.getVariableDeclarationList();
			for (VariableDeclaration vd = l.getFirst(); vd != null; vd = l.getNext())
				vars.addItem(vd);
		}
		tm.ungetToken();
	}

	/** The FD of the file named name, or null. */
	public FileDescriptor getFD(String name) {
		for (int i = 0; i < fdArray.getItemNum(); i++) {
			FileDescriptor fd = fdArray.elementAt(i);
			if (fd.fileName.getWord().equalsIgnoreCase(name))
				return fd;
		}
		return null;
	}

	public FileDescriptorList getFileDescriptorList() {
		return fdArray;
	}

	/** True when a file of the section is kept per thread. */
	public boolean hasThreadLocal() {
		for (int i = 0; i < fdArray.getItemNum(); i++)
			if (fdArray.elementAt(i).threadLocal)
				return true;
		return false;
	}

	@Override
	public void getCode(StringBuffer sb, StringBuffer init) {
		// a file of a SAME RECORD AREA after the file whose record area it takes
		for (int p = 0; p < 2; p++)
			for (int i = 0; i < fdArray.getItemNum(); i++) {
				FileDescriptor fd = fdArray.elementAt(i);
				if (!fd.threadLocal && (fd.getSelect().getSameRecordArea() == null) == (p == 0))
					sb.append(fd.getCode(init));
			}
	}
}
