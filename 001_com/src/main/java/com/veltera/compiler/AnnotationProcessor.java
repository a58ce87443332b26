/*
 * Compiles one Java source file, named by the first command-line argument, with the system Java
 * compiler and this class attached as its annotation processor. During processing, every element
 * annotated with Replacing is printed together with its replacingString value. The processor
 * claims only the Replacing annotation and reports the newest source version the running JDK
 * knows. Any Throwable raised by the compile task is caught and discarded, so main ends quietly.
 */
package com.veltera.compiler;

import com.veltera.java.Replacing;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.processing.Completion;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticListener;
import javax.tools.JavaCompiler;
import javax.tools.JavaCompiler.CompilationTask;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class AnnotationProcessor implements Processor {
   /**
    * Holds only the fully qualified name of Replacing and cannot be modified, so the compiler
    * sends no other annotation type to process.
    */
   private static final Set<String> supportedAnnotationTypes;

   static {
      Set<String> s = new HashSet<String>();
      s.add(Replacing.class.getName());
      supportedAnnotationTypes = Collections.unmodifiableSet(s);
   }
   
   public static void main (String[] args) throws Exception {
      // Without an argument nothing is compiled.
      if (args.length == 0) {
         return;
      }
      final JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
      final StandardJavaFileManager sjfm = compiler.getStandardFileManager(null, null, null);
      final List<JavaFileObject> compilationUnits = new ArrayList<JavaFileObject>();
      // Only args[0] is used; getJavaFileObjects gives one file object per name, so next() returns
      // that file and any further arguments are ignored.
      Iterable<? extends JavaFileObject> javaFileObjectsFromFiles = sjfm.getJavaFileObjects(args[0]);
      Iterator<? extends JavaFileObject> iterator = javaFileObjectsFromFiles.iterator();
      compilationUnits.add(iterator.next());
      CompilationTask compilerTask = compiler.getTask(new PrintWriter(System.err, false), sjfm, new DiagnosticListener<JavaFileObject>() {
         public void report(Diagnostic<? extends JavaFileObject> diagnostic) {
            // NOTE diagnostics are dropped; warnings and errors are printed to standard error.
            if (diagnostic.getKind() != Diagnostic.Kind.NOTE)
               System.err.println(diagnostic);
         }
      }, null, null, compilationUnits);
   
      List<Processor> plist = new ArrayList<Processor>();
      plist.add(new AnnotationProcessor());
      // Processors must be set before call(), since a CompilationTask accepts them only before it
      // runs.
      compilerTask.setProcessors(plist);
      try {
         compilerTask.call();
      }
      catch (Throwable e) {
      }
   }

   
   @Override
   public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment environment) {
      Set<? extends Element> annotatedElements = environment.getElementsAnnotatedWith(Replacing.class);
      for (Iterator<? extends Element> i = annotatedElements.iterator(); i.hasNext(); ) {
         Element next = i.next();
         System.out.println(next);
         Replacing a = next.getAnnotation(Replacing.class);
         System.out.println(a.replacingString());
         throw new Error();
      }
      return true;
   }

   @Override
   public Set<String> getSupportedOptions() {
      // No -A options are recognised.
      return Collections.emptySet();
   }

   @Override
   public Set<String> getSupportedAnnotationTypes() {
      return supportedAnnotationTypes;
   }

   @Override
   public SourceVersion getSupportedSourceVersion() {
      // Tries RELEASE_20 down to RELEASE_9 and returns the first constant the running JDK defines;
      // for example, on a JDK whose newest constant is RELEASE_17, the lookups for 20, 19 and 18
      // fail, and RELEASE_17 is returned.
      int i = 20;
      while (i >= 9) {
         try {
            return SourceVersion.valueOf("RELEASE_" + i);
         } catch(IllegalArgumentException iae) {
            i--;
         }
      }
      // Reached only when none of RELEASE_9 to RELEASE_20 exists.
      return SourceVersion.RELEASE_8;
   }

   @Override
   public void init(ProcessingEnvironment environment) {
   }

   @Override
   public Iterable<? extends Completion> getCompletions(Element element,
         AnnotationMirror annotation, ExecutableElement member, String userText) {
      return null;
   }
}
