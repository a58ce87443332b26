package com.cymevel.cobol.compiler.emitters.jvm;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the class of a compiled program: its storage, one field a data item, one method a
 * paragraph, and an entry that initializes the storage and runs the paragraphs in order. The class
 * is compiled in process into a class file.
 */
public class JvmCode {
    private final String className;
    private final List<String> fields = new ArrayList<>();
    private final List<String> initialization = new ArrayList<>();
    private final List<String> entry = new ArrayList<>();
    private final List<String> localInitialization = new ArrayList<>();
    private final List<String> paragraphs = new ArrayList<>();
    private final List<List<String>> bodies = new ArrayList<>();
    private List<String> current;
    private int storageSize;
    private int localStorageSize = -1;
    private int labels;

    public JvmCode(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setStorageSize(int storageSize) {
        this.storageSize = storageSize;
    }

    /**
     * The size of the LOCAL-STORAGE each call allocates; the program has none while it is not set.
     */
    public void setLocalStorageSize(int localStorageSize) {
        this.localStorageSize = localStorageSize;
    }

    /**
     * A data item field over the storage ("storage"), over the LOCAL-STORAGE of the call ("local"),
     * or over an argument of the call ("args[n]", a linkage item) when the caller passed it; a
     * linkage item with no base is not bound.
     */
    public void declare(String field, String comment, String base, int offset, int length, int category, int digits,
                        int scale, boolean signed, String editMask, int usage) {
        String shape = offset + ", " + length + ", " + category + ", " + digits + ", " + scale + ", " + signed + ", "
                + (editMask == null ? "null" : quote(editMask)) + ", " + usage + ")";
        fields.add("    // " + comment);
        if ("storage".equals(base)) {
            fields.add("    private final CobolDataReference " + field + " = new CobolDataReference(storage, " + shape + ";");
            return;
        }
        fields.add("    private CobolDataReference " + field + ";");
        if ("local".equals(base))
            entry.add(field + " = new CobolDataReference(local, " + shape + ";");
        else if (base != null)
            entry.add("if (args.length > " + base.replaceAll("\\D", "") + ") " + field + " = " + base + ".over(" + shape + ";");
    }

    public void initialize(String statement) {
        initialization.add(statement);
    }

    /**
     * A statement giving LOCAL-STORAGE its initial values, run at each call.
     */
    public void initializeLocal(String statement) {
        localInitialization.add(statement);
    }

    /**
     * Starts the method of a paragraph; the statements added next go into it.
     */
    public void beginParagraph(String method) {
        paragraphs.add(method);
        current = new ArrayList<>();
        bodies.add(current);
    }

    public boolean hasParagraph(String method) {
        return paragraphs.contains(method);
    }

    /**
     * The paragraph methods from first to last, in source order; null when either is unknown or
     * they are in the wrong order.
     */
    public List<String> paragraphRange(String first, String last) {
        int from = paragraphs.indexOf(first);
        int to = paragraphs.indexOf(last);
        if (from < 0 || to < from)
            return null;
        return Collections.unmodifiableList(paragraphs.subList(from, to + 1));
    }

    /**
     * Replaces a placeholder statement, in every paragraph, with the code given.
     */
    public void replace(String placeholder, String statement) {
        for (List<String> body : bodies)
            body.replaceAll(line -> line.equals(placeholder) ? statement : line);
    }

    public void add(String statement) {
        current.add(statement);
    }

    /**
     * A new name for a local variable, unique in the class.
     */
    public String newLocal() {
        return "l" + (++labels);
    }

    /**
     * The Java source of the class. Its main starts a run unit and enters the program by its entry
     * method, named after the class; the storage takes its initial values at the first entry.
     */
    public String toSource() {
        StringBuilder source = new StringBuilder();
        source.append("import java.math.BigDecimal;\n")
                .append("import com.cymevel.cobol.data.CobolDataReference;\n")
                .append("import com.cymevel.cobol.data.Memory;\n")
                .append("import com.cymevel.cobol.rununit.ICallable;\n")
                .append("import com.cymevel.cobol.rununit.LifeCycle;\n")
                .append("import com.cymevel.cobol.rununit.RunUnitThread;\n\n")
                .append("public class ").append(className).append(" implements ICallable {\n")
                .append("    private final byte[] storage = new byte[").append(storageSize).append("];\n")
                .append("    private RunUnitThread thread;\n")
                .append("    private boolean initialized;\n\n")
                .append("    /** GOBACK and EXIT PROGRAM: back to the entry, which returns to the caller. */\n")
                .append("    private static final class Goback extends RuntimeException {\n")
                .append("        Goback() {\n")
                .append("            super(null, null, false, false);\n")
                .append("        }\n")
                .append("    }\n\n");
        for (String field : fields)
            source.append(field).append('\n');
        source.append("\n    public static void main(String[] args) {\n")
                .append("        LifeCycle.storeCommandLine(args);\n")
                .append("        ((").append(className).append(") LifeCycle.load(").append(className)
                .append(".class)).").append(className).append("();\n")
                .append("    }\n\n")
                .append("    public int ").append(className).append("(CobolDataReference... args) {\n")
                .append("        thread = LifeCycle.init();\n")
                .append("        LifeCycle.enter(thread, this);\n");
        if (localStorageSize >= 0)
            source.append("        byte[] local = ((Memory) LifeCycle.allocStack(thread, Memory.class, ")
                    .append(localStorageSize).append(")).getBytes();\n");
        for (String statement : entry)
            source.append("        ").append(statement).append('\n');
        for (String statement : localInitialization)
            source.append("        ").append(statement).append('\n');
        source.append("        if (!initialized) {\n");
        for (String statement : initialization)
            source.append("            ").append(statement).append('\n');
        source.append("            initialized = true;\n")
                .append("        }\n");
        source.append("        try {\n");
        for (String paragraph : paragraphs)
            source.append("            ").append(paragraph).append("();\n");
        source.append("        } catch (Goback e) {\n")
                .append("            // the program returns to its caller\n")
                .append("        }\n")
                .append("        System.out.flush();\n")
                .append("        LifeCycle.exit(thread, this);\n")
                .append("        return 0;\n")
                .append("    }\n");
        for (int i = 0; i < paragraphs.size(); i++) {
            source.append("\n    private void ").append(paragraphs.get(i)).append("() {\n");
            for (String statement : bodies.get(i))
                source.append("        ").append(statement).append('\n');
            source.append("    }\n");
        }
        source.append("}\n");
        return source.toString();
    }

    /**
     * Compiles the class into outputDir; the returned list holds the Java compiler's errors, empty
     * on success.
     */
    public List<String> emit(File outputDir) throws IOException {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null)
            return Collections.singletonList("No Java compiler in this runtime: a JDK is needed");

        final String source = toSource();
        JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///" + className + ".java"),
                JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }
        };
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        List<String> errors = new ArrayList<>();
        try (StandardJavaFileManager manager = compiler.getStandardFileManager(diagnostics, null, null)) {
            manager.setLocation(StandardLocation.CLASS_OUTPUT, Collections.singletonList(outputDir));
            List<String> options = new ArrayList<>();
            options.add("-classpath");
            options.add(System.getProperty("java.class.path"));
            options.add("-nowarn");
            boolean ok = compiler.getTask(null, manager, diagnostics, options, null,
                    Collections.singletonList(file)).call();
            for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics())
                if (diagnostic.getKind() == Diagnostic.Kind.ERROR)
                    errors.add(diagnostic.getMessage(null));
            if (!ok && errors.isEmpty())
                errors.add("Class " + className + " not generated");
        }
        return errors;
    }

    /**
     * A Java string literal of a text.
     */
    public static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\')
                out.append('\\').append(c);
            else if (c < ' ')
                out.append(String.format("\\%03o", (int) c));
            else if (c > '~')
                out.append(String.format("\\u%04x", (int) c));
            else
                out.append(c);
        }
        return out.append('"').toString();
    }
}
