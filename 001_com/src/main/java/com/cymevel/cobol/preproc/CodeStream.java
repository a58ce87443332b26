/*
 * Turns preprocessor lines into a character stream for the lexer through the CharStream methods.
 * Characters sit in a circular buffer with parallel arrays that record the line, column and file
 * name of each position. fillBuffer appends one BUFFER line and a newline at a time, copying each
 * character to the listings; other line kinds are listed or reported instead. BeginToken sets mark
 * at a token's first character, readChar advances offset, and backup steps back while readAgain
 * counts characters to replay. GetImage and GetSuffix copy between mark and offset, wrapping past
 * the end. As a directive listener it also follows the echo and listing settings, and it can swap
 * the preprocessor before the first code line.
 */
package com.cymevel.cobol.preproc;

import com.cymevel.cobol.compiler.CompilerMessage;
import com.cymevel.cobol.compiler.Console;
import com.cymevel.cobol.compiler.Directives;
import com.cymevel.cobol.compiler.directives.BaseDirective;
import com.cymevel.cobol.compiler.directives.CLIST;
import com.cymevel.cobol.compiler.directives.DirectivesConstants;
import com.cymevel.cobol.compiler.directives.IDirectiveListener;
import com.cymevel.cobol.compiler.directives.LIST;
import com.cymevel.cobol.compiler.directives.PREPROCESS;
import com.cymevel.cobol.compiler.frontend.CharStream;
import com.cymevel.cobol.exceptions.COBOLCompilerException;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * Class used to present data form the preprocessor as a stream.
 *
 */
public class CodeStream implements IDirectiveListener, CharStream {
    /**
     * Set when the preprocessor returns null; from then on every readChar throws EOFException.
     */
    private boolean eof;
    /**
     * Starting capacity of the four parallel arrays and the step by which they grow.
     */
    private static final int BUFF_SIZE = 257;
    private final Console console;
    private ListWriter listWriter;
    private ListWriter cleanListWriter;
    private boolean listSettings = false;
    /**
     * size is the capacity of the arrays, and available is the index fillBuffer may not write past
     * before it must wrap or grow.
     */
    private int size;
    private int available;
    private char[] buffer;
    private int[] lines;
    private int[] columns;
    private String[] filenames;
    /**
     * readAgain counts characters stepped back by backup that readChar hands out again without
     * filling.
     */
    private int readAgain;
    /**
     * mark is the index of the current token's first character; it is -1 while BeginToken reads.
     */
    private int mark;
    /**
     * offset is the index of the last character returned, -1 before the first read; maxOffset is
     * the next write position.
     */
    private int offset;
    private int maxOffset;
    /**
     * Only NORMAL or BUFFER lines clear this, and a PREPROCESS change takes effect only while it
     * is still true.
     */
    boolean isInit = true;     // no code line read yet?


    @Override
    public int getEndColumn() {
        // The end position is that of the last character read, and the begin position is that of
        // the character at mark.
        return columns[offset];
    }

    @Override
    public int getEndLine() {
        return lines[offset];
    }

    @Override
    public int getBeginColumn() {
        return columns[mark];
    }

    @Override
    public int getBeginLine() {
        return lines[mark];
    }

    public String getEndSourceFile() { return filenames[offset]; }

    public String getBeginSourceFile() {
        return filenames[mark];
    }

    /* *****************************************************************************
     *
     * Listing
     *
     * *****************************************************************************
     */

    /**
     * Create list file
     * @param sourceFile Current source file => default output name
     */
    private void initListing(final File sourceFile) {
        // Called once from the constructor; later LIST and CLIST changes reopen their writers
        // through onDirectiveChanged.
        listWriter = openListing(listWriter, directives.getDirective(DirectivesConstants.LIST), sourceFile);
        cleanListWriter = openListing(cleanListWriter, directives.getDirective(DirectivesConstants.CLIST), sourceFile);
    }

    /**
     * The writer of a LIST or CLIST directive: the one open when its file stays the same, else the
     * old one closed and its new file opened; null when the directive is off.
     */
    private ListWriter openListing(ListWriter old, BaseDirective directive, final File sourceFile) {
        String name;
        try {
            // Any directive that is not a LIST is cast to CLIST.
            name = directive instanceof LIST ? ((LIST) directive).getOutput(sourceFile)
                    : ((CLIST) directive).getOutput(sourceFile);
        }
        catch(IOException e) {
            throw new COBOLCompilerException(e.getMessage());
        }
        // The same file name keeps the open writer rather than reopening it.
        if(old != null && name != null && name.equals(old.getFileName())) {
            return old;
        }
        try {
            if(old != null) {
                // The old writer is closed even when the new name is null, so turning a listing
                // off ends it.
                old.close();
            }
            return name == null ? null : new ListWriter(name, directives);
        }
        catch(IOException e) {
            throw new COBOLCompilerException(String.format("Cannot access file: %s", name));
        }
    }
    /**
     * Returns its argument so that fillBuffer can store and list a character in one expression.
     */
    private char list(char LastChar) throws IOException {
        if(listWriter != null){
            listWriter.write(LastChar);
        }
        if(cleanListWriter != null){
            cleanListWriter.write(LastChar);
        }
        return LastChar;
    }

    /**
     * ECHOALL: a line read goes to the console as the listing shows it.
     */
    private void echo(CobolLine line) {
        // Warnings and errors are left out because fillBuffer reports them as compiler messages.
        // Comments and directives get back the '*' or '$' that the preprocessor removed.
        if(echoAll && line.getType() != CobolLine.WARNING && line.getType() != CobolLine.ERROR) {
            console.write((line.getType() == CobolLine.COMMENT ? "*" : line.getType() == CobolLine.DIRECTIVE ? "$" : "")
                    + line.getText());
        }
    }

    /**
     * Closes list writer if initialized.
     */
    private void closeListing() throws IOException {
        if(listWriter != null) {
            // Settings that were never listed, as in a source with no code line, are written
            // before the listing closes.
            if(listSettings) {
                listSettings = false;
                listSettings();
            }
            listWriter.close();
        }
        if(cleanListWriter != null) {
            cleanListWriter.close();
        }
        // Needed because close in this class overrides the interface default.
        IDirectiveListener.super.close();
    }

    /* *****************************************************************************
     *
     * Constructor
     *
     * *****************************************************************************
     */
    private Directives directives;
    private AbstractPreprocessor preprocessor;
    private final File sourceFile;
    private boolean echoAll;
    /**
     * Set while a $SET PREPROCESS line hands the source to another preprocessor; that one reads
     * the source from its start, and its lines up to skipLine of skipFile were read already.
     */
    private boolean switched;
    /**
     * skipLine 0 means that no lines are being skipped.
     */
    private int skipLine;
    private String skipFile;

    public CodeStream(File sourceFile, Console console, Directives directives) {
        this.console = console;
        this.sourceFile = sourceFile;
        registerListener(directives);

        size = BUFF_SIZE;
        available = size;
        buffer = new char[size];
        lines = new int[size];
        columns = new int[size];
        filenames = new String[size];
        // Starts at -1 so the first readChar's increment lands on index 0.
        offset = -1;
        maxOffset = 0;
        mark = 0;
        readAgain = 0;

        // preprocessor is still null while registerListener runs, so any LIST, CLIST or PREPROCESS
        // notification then is ignored; initListing opens the listings once the preprocessor
        // exists.
        preprocessor = newPreprocessor();
        initListing(sourceFile);
    }

    /**
     * The preprocessor PREPROCESS names, reading the source from its start.
     */
    private AbstractPreprocessor newPreprocessor() {
        // With PREPROCESS on, the class is looked up by its fully qualified name and needs a
        // public constructor taking a String and Directives. Every lookup or construction failure
        // becomes a COBOLCompilerException.
        PREPROCESS preprocessDirective = ((PREPROCESS) directives.getDirective(DirectivesConstants.PREPROCESS));
        try {
            if (preprocessDirective.isNo()) {
                return new CopyPreprocessor(sourceFile.getAbsolutePath(), directives);
            }
            else {
                final String preprocessorName = preprocessDirective.getPreprocessor();
                return Class.forName(preprocessorName).asSubclass(AbstractPreprocessor.class)
                        .getConstructor(String.class, Directives.class)
                        .newInstance(sourceFile.getAbsolutePath(), directives);
            }
        }
        catch(IOException e) {
            throw new COBOLCompilerException(String.format("Cannot access file: %s", sourceFile.getAbsolutePath()));
        }
        catch(ClassNotFoundException e) {
            throw new COBOLCompilerException(String.format("Preprocessor %s not found", preprocessDirective.getPreprocessor()));
        }
        catch(ClassCastException e) {
            throw new COBOLCompilerException("Preprocessor must be an AbstractPreprocessor subclass");
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            throw new COBOLCompilerException("Preprocessor has no eligible constructor");
        }
    }

    /**
     * Grows the arrays by BUFF_SIZE and moves the token starting at mark to index 0. offset here
     * is the next write position, so maxOffset is set to the shifted offset.
     */
    private void expandBuffer(boolean compact) {
        int i = size + BUFF_SIZE;
        char[] tempBuffer = new char[i];
        int[] tempLines = new int[i];
        int[] tempColumns = new int[i];
        String[] tempFilenames = new String[i];
        if(compact) {
            // Compact form for data that wrapped: mark to the end, then indexes 0 to offset-1.
            // Example: size 257, mark 200 and offset 30 copy 57 slots, then 30 more, leaving
            // offset 87.
            System.arraycopy(buffer, mark, tempBuffer, 0, size - mark);
            System.arraycopy(buffer, 0, tempBuffer, size - mark, offset);
            buffer = tempBuffer;
            System.arraycopy(lines, mark, tempLines, 0, size - mark);
            System.arraycopy(lines, 0, tempLines, size - mark, offset);
            lines = tempLines;
            System.arraycopy(columns, mark, tempColumns, 0, size - mark);
            System.arraycopy(columns, 0, tempColumns, size - mark, offset);
            columns = tempColumns;
            System.arraycopy(filenames, mark, tempFilenames, 0, size - mark);
            System.arraycopy(filenames, 0, tempFilenames, size - mark, offset);
            filenames = tempFilenames;

            offset += size - mark;
            maxOffset = offset;
        }
        else {
            // Example: size 257, mark 10 and offset 250 copy slots 10 to 256 to 0 to 246, leaving
            // offset 240.
            System.arraycopy(buffer, mark, tempBuffer, 0, size - mark);
            buffer = tempBuffer;
            System.arraycopy(lines, mark, tempLines, 0, size - mark);
            lines = tempLines;
            System.arraycopy(columns, mark, tempColumns, 0, size - mark);
            columns = tempColumns;
            System.arraycopy(filenames, mark, tempFilenames, 0, size - mark);
            filenames = tempFilenames;

            offset -= mark;
            maxOffset = offset;
        }

        size += BUFF_SIZE;
        available = size;
        mark = 0;
    }
    
    /**
     * Undoes readChar's increment, and backup(0) only wraps a negative offset to the end. A mark
     * of -1 from BeginToken at the end of the source becomes offset, so the begin getters index a
     * valid slot.
     */
    private void eof() throws EOFException {
        offset--;
        backup(0);
        if(mark == -1)
            mark = offset;
        throw new EOFException();
    }

    /* *****************************************************************************
     *
     * File handling
     *
     * *****************************************************************************
     */
    private void fillBuffer() throws IOException {
        // Loops until one BUFFER line is stored or the source ends; every other line is echoed,
        // reported or listed, and the loop reads on.
        while (true) {
            CachedCobolLine cachedCobolLine = preprocessor.getLine();
            if(cachedCobolLine == null) {
                eof = true;
                return;
            }
            if(switched) {
                // the $SET line that named the new preprocessor
                switched = false;
                // Lines the new preprocessor returns up to this line of this file are dropped
                // below, since the old one already delivered them.
                skipLine = cachedCobolLine.getSourceLine();
                skipFile = cachedCobolLine.getSourceFile();
            }
            else if(skipLine > 0) {
                if(cachedCobolLine.getSourceLine() <= skipLine && cachedCobolLine.getSourceFile().equals(skipFile)) {
                    continue;
                }
                // The first line past skipLine, or from another file, ends the skipping for good.
                skipLine = 0;
            }

            CobolLine cobolLine = cachedCobolLine.getCobolLine();

            // init directives (list settings)
            if(isInit) {
                // Settings are listed just before the first code line, after any leading
                // directives and comments.
                switch(cobolLine.getType()) {
                    case CobolLine.NORMAL:
                    case CobolLine.BUFFER:
                        isInit = false;

                        // first normal line. print settings directives
                        if(listSettings) {
                            listSettings = false;
                            if(listWriter != null) {
                                listSettings();
                            }
                        }
                        break;
                }
            }

            echo(cobolLine);
            switch(cobolLine.getType()) {
                case CobolLine.BUFFER:
                    final int _originalLine = cachedCobolLine.getSourceLine();
                    final int _startColumn = cachedCobolLine.getSourceColumn();
                    final String _filename = cachedCobolLine.getSourceFile();

                    String _line = cachedCobolLine.getCobolLine().getText();
                    final int _length = _line.length();


                    // Makes room when the line and its newline would reach available. Before any
                    // wrap (available == size), a mark past BUFF_SIZE lets writing restart at 0
                    // and stop at mark. A mark of -1 holds no token, so the old content is
                    // dropped. A smaller mark makes the arrays grow with the token moved to the
                    // front. After a wrap, the later branches either reset the limit to size, grow
                    // with the wrapped part joined, or move the limit to mark.
                    if(maxOffset + _length >= available) {
                        if (available == size) {
                            if (mark > BUFF_SIZE) { // mark can be -1
                                // compact mode
                                maxOffset = 0;
                                offset = maxOffset;
                                available = mark;
                            } else if (mark < 0) {
                                // wipe mode
                                maxOffset = 0;
                                offset = maxOffset;
                            } else {
                                // expand mode
                                expandBuffer(false);
                            }
                        } else if (available > mark + _length) {
                            // wipe mode
                            available = size;
                        } else if (mark - available < BUFF_SIZE) {
                            // compact mode
                            expandBuffer(true);
                        } else {
                            // extend mode
                            available = mark;
                        }
                    }

                    for(int i=0; i<=_length; i++) {
                        lines[maxOffset] = _originalLine;
                        columns[maxOffset] = _startColumn + i + 1;
                        filenames[maxOffset] = _filename;
                        if (i >= _length)
                            buffer[maxOffset++] = list('\n');
                        else
                            buffer[maxOffset++] = list(_line.charAt(i));
                    }

                    // One line per call, so readChar pulls source only as it needs it.
                    return;

                case CobolLine.WARNING:
                    // Warnings and errors become compiler messages that use the line as their
                    // source reference, and reading continues.
                    console.write(new CompilerMessage(0, cachedCobolLine, cobolLine.getText()));
                    break;

                case CobolLine.ERROR:
                    console.write(new CompilerMessage(1, cachedCobolLine, cobolLine.getText()));
                    break;
            }

            // Lines other than BUFFER are written to the main listing whole.
            if (listWriter != null) {
                if(cobolLine.getType() != CobolLine.BUFFER) {
                    listWriter.write(cobolLine);
                }

                // A SETTINGS change after the first code line lists the settings right after the
                // line that caused it.
                if(!isInit) {
                    if (listSettings) {
                        listSettings = false;
                        listSettings();
                    }
                }
            }
        }
    }

    /**
     * Writes list settings to listWriter
     */
    private void listSettings() {
        // An IOException while writing the settings is ignored.
        try {
            final ArrayList<String> settingsList = directives.getSettingsTexts();
            if(settingsList != null) {
                for (String setting: settingsList) {
                    listWriter.write(setting);
                    listWriter.newLine();
                }
            }
        } catch (IOException ignored) {}
    }

    /* *****************************************************************************
     *
     * Interface implementations
     *
     * *****************************************************************************
     */
    @Override
    public char readChar() throws IOException {
        // Once the source has ended, every call throws, even with characters left to replay.
        if(eof) {
            eof();
        }

        char _char;
        // Replays a character stepped back by backup, wrapping at size, without reading the
        // source.
        if(readAgain > 0) {
            readAgain--;
            offset++;
            if(offset == size) {
                offset = 0;
            }

            _char = buffer[offset];

        } else {
            // Only one line is added per fill; reading at the end of the file sets eof and
            // throws.
            if(++offset >= maxOffset) {
                fillBuffer();
                // nothing was added: the source has ended
                if(eof) {
                    eof();
                }
            }

            _char = buffer[offset];
        }

        return _char;
    }

    @Override
    public void backup(int amount) {
        // Example: with size 257, offset 1 and backup(3), offset becomes 255 and readAgain grows
        // by 3.
        readAgain += amount;
        offset -= amount;
        if(offset < 0) {
            offset += size;
        }
    }

    @Override
    public char BeginToken() throws IOException {
        // While mark is -1, fillBuffer treats no token as held and may overwrite old characters;
        // eof() replaces -1 with offset.
        mark = -1;
        char _char = readChar();
        mark = offset;
        return _char;
    }

    @Override
    public void Done() {
        // After Done, any read or image call throws NullPointerException.
        buffer = null;
        lines = null;
        columns = null;
        filenames = null;
    }

    @Override
    public String GetImage() {
        // Example of a wrapped token: size 257, mark 250 and offset 3 give the 7 characters 250 to
        // 256 followed by the 4 characters 0 to 3.
        if(offset >= mark) {
            return new String(buffer, mark, offset - mark + 1);
        }
        return new String(buffer, mark, size - mark) + new String(buffer, 0, offset + 1);
    }

    @Override
    public char[] GetSuffix(int length) {
        char[] _buffer = new char[length];
        // Returns the last length characters ending at offset. Example: offset 1, length 4 and
        // size 257 copy slots 255 and 256, then 0 and 1.
        if(offset + 1 >= length) {
            System.arraycopy(buffer, offset - length + 1, _buffer, 0, length);
        }
        else {
            int i = length - offset - 1;
            System.arraycopy(buffer, size - i, _buffer, 0, i);
            System.arraycopy(buffer, 0, _buffer, i, offset + 1);
        }
        return _buffer;
    }

    @Override
    public void close() throws IOException {
        closeListing();
    }

    @Override
    public Directives getDirectives() { return directives; }

    /**
     * Stays null until getSubscribedDirectivesFlags first builds it.
     */
    private boolean[] _subscribedDirectivesFlags = null;

    @Override
    public void setDirectives(Directives directives) { this.directives = directives; }

    @Override
    public boolean[] getSubscribedDirectivesFlags() {
        // Built on first use.
        if(_subscribedDirectivesFlags == null) {
            _subscribedDirectivesFlags = new boolean[DirectivesConstants.MAX_DIRECTIVES];

            // directive that turns on listing of the settings
            _subscribedDirectivesFlags[DirectivesConstants.SETTINGS] = true;
            // ECHO, ECHOALL, and the listings and preprocessor a $SET line may name
            _subscribedDirectivesFlags[DirectivesConstants.ECHO] = true;
            _subscribedDirectivesFlags[DirectivesConstants.ECHOALL] = true;
            _subscribedDirectivesFlags[DirectivesConstants.LIST] = true;
            _subscribedDirectivesFlags[DirectivesConstants.CLIST] = true;
            _subscribedDirectivesFlags[DirectivesConstants.PREPROCESS] = true;
        }
        
        return _subscribedDirectivesFlags;
    }

    /**
     * Follows the subscribed directives: the settings listing, the echo, the listings and the
     * preprocessor.
     */
    @Override
    public void onDirectiveChanged(BaseDirective directive) {
        switch(directive.getIndex()) {
            case DirectivesConstants.SETTINGS:
                // Only sets the flag; fillBuffer or closeListing writes the settings later.
                listSettings = directive.isSet();
                break;
            case DirectivesConstants.ECHO:
                console.setEcho(directive.isSet());
                break;
            case DirectivesConstants.ECHOALL:
                echoAll = directive.isSet();
                break;
            case DirectivesConstants.LIST:
                // the constructor opens the listings named before the source is read
                if(preprocessor != null) {
                    listWriter = openListing(listWriter, directive, sourceFile);
                }
                break;
            case DirectivesConstants.CLIST:
                if(preprocessor != null) {
                    cleanListWriter = openListing(cleanListWriter, directive, sourceFile);
                }
                break;
            case DirectivesConstants.PREPROCESS:
                // Ignored once a code line has been read. The preprocessor is replaced only when
                // the directive names a different one: CopyPreprocessor when PREPROCESS is off,
                // otherwise a class of another name.
                if(preprocessor != null && isInit) {
                    String name = ((PREPROCESS) directive).getPreprocessor();
                    if(directive.isNo() ? preprocessor.getClass() != CopyPreprocessor.class
                            : !preprocessor.getClass().getName().equals(name)) {
                        try {
                            preprocessor.close();
                        } catch (IOException ignored) {
                            // the source was only read
                        }
                        // The new preprocessor reads from the start, and switched makes fillBuffer
                        // skip the lines already delivered.
                        preprocessor = newPreprocessor();
                        switched = true;
                    }
                }
                break;
        }
    }

    public Console getConsole() {
        return console;
    }
}
