package com.cymevel.cobol.compiler;

import com.cymevel.cobol.compiler.emitters.jvm.JvmCode;
import com.cymevel.cobol.compiler.frontend.CobolParser;
import com.cymevel.cobol.compiler.frontend.CobolParserTokenManager;
import com.cymevel.cobol.exceptions.COBOLCompilerException;
import com.cymevel.cobol.exceptions.InvalidDirectiveException;
import com.cymevel.cobol.preproc.CodeStream;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Compiles COBOL sources into program classes: {@code Pcc -zmf [-od=dir] source...}. Each class is
 * written to -od= or beside its source. The exit code is 0 when every source compiled, 1 otherwise.
 */
public class Compiler {

    private final List<String> directiveTexts = new ArrayList<>();

    public static void main(String[] args) {
        System.exit(new Compiler().compile(args));
    }

    /**
     * Options start with a dash; the other arguments are sources.
     */
    public int compile(String[] args) {
        System.out.println(Version.PRODUCT + " " + Version.NUMBER + " " + Version.COPYRIGHT);
        String outputDir = null;
        List<File> sources = new ArrayList<>();
        for (String arg : args) {
            if (arg.startsWith("-od="))
                outputDir = arg.substring(4);
            else if (arg.equalsIgnoreCase("-zmf"))
                continue;
            else if (arg.startsWith("-"))
                // a directive, such as -LIST or -EBCCOLSEQ"2", set before each source is read
                directiveTexts.add(arg.substring(1));
            else
                sources.add(new File(arg));
        }
        if (sources.isEmpty()) {
            System.out.println("usage: Pcc -zmf [-od=directory] [-directive...] source...");
            return 1;
        }
        int failed = 0;
        for (File source : sources) {
            File dir = outputDir != null ? new File(outputDir) : source.getAbsoluteFile().getParentFile();
            if (!compile(source, dir))
                failed++;
        }
        return failed == 0 ? 0 : 1;
    }

    private boolean compile(File source, File outputDir) {
        Console console = new Console(System.out);
        if (!source.isFile()) {
            console.write(new CompilerMessage(1, null, "Cannot access file: " + source.getPath()));
            return false;
        }
        JvmCode code = null;
        try {
            Directives directives = new Directives();
            for (String text : directiveTexts)
                directives.parse(text);
            CodeStream stream = new CodeStream(source, console, directives);
            try {
                CobolParser parser = new CobolParser(new CobolParserTokenManager(stream, source.getPath()), console, directives);
                code = parser.parse();
            } finally {
                stream.close();
            }
        } catch (InvalidDirectiveException e) {
            console.write(new CompilerMessage(5, null, e.getMessage()));
        } catch (COBOLCompilerException e) {
            if (e.getCompilerMessage() != null)
                console.write(e.getCompilerMessage());
            else
                console.write(new CompilerMessage(1, null, e.getMessage()));
        } catch (IOException e) {
            console.write(new CompilerMessage(1, null, "Cannot read " + source.getPath() + ": " + e.getMessage()));
        }

        if (code != null && console.getErrors() == 0
                && com.veltera.rts.Config.getBooleanValue(com.veltera.rts.Config.getExpiredFileSuffix(), true)) {
            // the expiry check Pcc makes before it writes code
            System.err.println(com.veltera.rts.Config.getExpiredMessage() + "!");
            return false;
        }
        if (code != null && console.getErrors() == 0) {
            try {
                List<String> errors = code.emit(outputDir);
                for (String error : errors)
                    console.write(new CompilerMessage(1, null, error));
            } catch (IOException e) {
                console.write(new CompilerMessage(1, null, "Cannot write " + code.getClassName() + ": " + e.getMessage()));
            }
        }
        console.write(source.getPath() + ": " + console.getErrors() + " error(s), " + console.getWarnings() + " warning(s)");
        return console.getErrors() == 0;
    }
}
