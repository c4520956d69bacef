/*
 * Each archive under target/aars/<scope> is extracted whole into target/aar/<name without .aar>,
 * then its classes.jar and libs entries are extracted into that scope's class folder, with class
 * files that mention support names rewritten through ASM. While those jars are read, the package
 * from the archive's manifest is collected if any of its classes refers to that package's R class,
 * and each main-scope res folder is appended to the aapt command. The command grows across both
 * scopes and aapt runs once at the end; a non-zero exit fails the step with an exception.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Build step (run by maven-antrun in generate-sources): unpacks the AARs that maven-dependency-plugin copied,
 * puts their classes on the class paths (target/classes, or target/test-classes for the test AARs), maps the
 * old support-library names of slidinguppanel to androidx (as Gradle's Jetifier does), and runs Debian's aapt
 * over the app's, the stand-ins' and the libraries' resources, writing R.java for the app and each library
 * package whose classes use an R class. Arguments: project folder, build folder, framework-res.apk.
 */
public class Aars {
    /**
     * Keys and values are slash-separated class names without any nested suffix; jetify looks up
     * the outer name, so nested classes follow their outer class.
     */
    static final Map<String, String> SUPPORT_TO_ANDROIDX = Map.of(
            "android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat",
            "android/support/v4/view/MotionEventCompat", "androidx/core/view/MotionEventCompat",
            "android/support/v4/view/VelocityTrackerCompat", "androidx/core/view/VelocityTrackerCompat",
            "android/support/v4/widget/ScrollerCompat", "androidx/core/widget/ScrollerCompat",
            "android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");

    public static void main(String[] args) throws Exception {
        // args[0] and args[1] must be present, or this line throws before anything is unpacked.
        Path project = Path.of(args[0]), target = Path.of(args[1]);
        // aapt takes the first matching resource left to right across -S folders, so the app's own
        // res wins over every folder added later.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[2],
                "-S", project.resolve("src/main/res").toString(), "-S", project.resolve("stubs/res").toString()));
        // A set keeps a package once even when several of its jars use R; insertion order, with
        // the archives sorted, keeps the generated argument stable between builds.
        Set<String> packages = new LinkedHashSet<>();
        for (String scope : new String[]{"main", "test"}) {
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            Path aars = target.resolve("aars").resolve(scope);
            // A scope with no copied archives is skipped, so a build without test archives still
            // runs aapt.
            if (!Files.isDirectory(aars)) continue;
            try (var files = Files.list(aars)) {
                // Sorting fixes the order of extraction, of the -S folders and of the collected
                // packages; later jars overwrite same-named class files of earlier ones.
                for (Path aar : files.sorted().toList()) {
                    // Example: "foo-1.0.aar" becomes the folder target/aar/foo-1.0.
                    Path dir = target.resolve("aar").resolve(aar.getFileName().toString().replace(".aar", ""));
                    // false keeps every entry as it is, since this is the archive itself and not a
                    // class jar.
                    unzip(Files.readAllBytes(aar), dir, false);
                    List<Path> jars = new ArrayList<>();
                    if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                    if (Files.isDirectory(dir.resolve("libs"))) {
                        try (var libs = Files.list(dir.resolve("libs"))) { libs.forEach(jars::add); }
                    }
                    // The manifest must exist or readString throws; only the first package
                    // attribute is taken, and without one pkg stays null and no R is generated for
                    // the archive, though its classes are still extracted.
                    String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    String pkg = m.find() ? m.group(1) : null;
                    for (Path jar : jars) {
                        byte[] bytes = Files.readAllBytes(jar);
                        // The R check runs on the jar as stored; remapping only touches support
                        // names, so it would not change the result.
                        if (pkg != null && usesR(bytes, pkg)) packages.add(pkg);
                        unzip(bytes, classes, true);
                    }
                    // Only main-scope resources go to aapt; test archives contribute classes only.
                    if (scope.equals("main") && Files.isDirectory(dir.resolve("res"))) {
                        aapt.add("-S");
                        aapt.add(dir.resolve("res").toString());
                    }
                }
            }
        }
        Path r = target.resolve("generated-sources/r");
        Files.createDirectories(r);
        // Packages are joined with ':', e.g. {a.b, c.d} gives "a.b:c.d"; -J receives the R.java
        // tree and -F the packaged resources.
        aapt.addAll(List.of("--extra-packages", String.join(":", packages), "-J", r.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output to the build log, and waitFor blocks until it exits.
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + aapt);
    }

    /** True when a class of the jar refers to pkg's R class. */
    static boolean usesR(byte[] jar, String pkg) throws IOException {
        // Example: "com.x.lib" gives "com/x/lib/R$", which appears in a class's constant pool
        // whenever it refers to a nested class such as R$id.
        byte[] needle = (pkg.replace('.', '/') + "/R$").getBytes(StandardCharsets.UTF_8);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // readAllBytes on the stream reads only the current entry; the search stops at the
                // first class that matches.
                if (e.getName().endsWith(".class") && indexOf(in.readAllBytes(), needle) >= 0) return true;
            }
        }
        return false;
    }

    /**
     * Plain search returning the first match; a needle longer than hay skips the loop and gives
     * -1. Example: "ab" in "cabab" is found at 1.
     */
    static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Unzips a zip; for class jars, the manifest and module-info are left out and support names are mapped. */
    static void unzip(byte[] zip, Path dir, boolean classJar) throws IOException {
        // Cheap byte filter so only classes naming a support type go through ASM.
        byte[] support = "android/support/".getBytes(StandardCharsets.UTF_8);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String name = e.getName();
                // Directory entries are skipped because parents are created per file; the manifest
                // and module-info of class jars are dropped so they don't land in the class
                // folder.
                if (e.isDirectory() || (classJar && (name.startsWith("META-INF/MANIFEST") || name.endsWith("module-info.class")))) continue;
                byte[] bytes = in.readAllBytes();
                if (classJar && name.endsWith(".class") && indexOf(bytes, support) >= 0) bytes = jetify(bytes);
                Path out = dir.resolve(name);
                // For a top-level entry the parent is dir itself.
                Files.createDirectories(out.getParent());
                Files.write(out, bytes);
            }
        }
    }

    /**
     * Flags 0 keep the existing frames and max sizes, which renaming types leaves valid, so
     * nothing is recomputed.
     */
    static byte[] jetify(byte[] classBytes) {
        ClassReader reader = new ClassReader(classBytes);
        ClassWriter writer = new ClassWriter(0);
        reader.accept(new ClassRemapper(writer, new Remapper() {
            @Override
            public String map(String name) {
                // 27 is the length of "android/support/annotation/", e.g.
                // android/support/annotation/NonNull becomes androidx/annotation/NonNull.
                if (name.startsWith("android/support/annotation/")) return "androidx/annotation/" + name.substring(27);
                // Example: android/support/v7/widget/RecyclerView$Adapter has base
                // .../RecyclerView, which maps to androidx/recyclerview/widget/RecyclerView, and
                // "$Adapter" is appended again; names not in the map come back unchanged.
                String base = name.contains("$") ? name.substring(0, name.indexOf('$')) : name;
                String mapped = SUPPORT_TO_ANDROIDX.get(base);
                return mapped == null ? name : mapped + name.substring(base.length());
            }
        }), 0);
        return writer.toByteArray();
    }
}
