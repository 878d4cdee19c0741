// Build step run by Maven (generate-sources): makes the app's AAR dependencies usable and links
// its Android resources with Debian's aapt2, as the README describes.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs as a standalone program whose only argument is the project root. main sets the static paths
 * first, and writeR reads target, so writeR only works after main has set it.
 */
public class AndroidResources {
    /**
     * Passed to aapt2 link with -I, so the linked table can refer to the platform's resources and
     * attributes without including them.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "com.renmerix.android.cakeday";
    /**
     * Shared by every method below and null until main assigns them.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        // Made absolute because these paths are handed to aapt2 and written into the test config.
        // With no argument this line throws ArrayIndexOutOfBoundsException.
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        // aars holds one subdirectory per scope containing the .aar files. work is scratch space
        // that is wiped and rebuilt on each run that is not skipped.
        Path aars = target.resolve("aar-files"), work = target.resolve("aar");
        // The AARs are copied anew on every build; the pom says which they are.
        List<Path> inputs = List.of(base.resolve("src/main/res"), base.resolve("src/main/AndroidManifest.xml"),
                base.resolve("build"), base.resolve("pom.xml"));
        Path stamp = target.resolve("android-resources.stamp");
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        // The run is skipped only when all three outputs exist and the newest input is strictly
        // older than the stamp. Inputs last touched at 1000 ms with a stamp at 1200 ms skip the
        // run; equal times run it again.
        if (Files.exists(stamp) && Files.exists(config) && Files.exists(target.resolve("classes/androidx"))
                && newest(inputs) < Files.getLastModifiedTime(stamp).toMillis()) {
            System.out.println("Android resources up to date");
            return;
        }
        // Clearing the scratch tree keeps flat archives and unpacked libraries from an earlier run
        // out of this link.
        deleteTree(work);
        Path flats = work.resolve("flat");
        Files.createDirectories(flats);
        // Library -R archives are appended as they are compiled, and the app's archive is appended
        // last. With --auto-add-overlay a later archive overrides an earlier one on a clash, so
        // the app's resources win. --stable-ids pins the ids listed in that file.
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-o", target.resolve("resources.ap_").toString(),
                "-I", FRAMEWORK, "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(),
                "--auto-add-overlay", "--java", target.resolve("generated-sources/aapt").toString(),
                "--output-text-symbols", target.resolve("R.txt").toString(),
                "--stable-ids", base.resolve("build/stable-ids.txt").toString()));
        // Keyed by package, so each library package gets one R class; a second AAR with the same
        // package replaces the first one's R.txt.
        Map<String, Path> libraryRTxt = new TreeMap<>();
        for (String scope : List.of("compile", "runtime", "test")) {
            Path dir = aars.resolve(scope);
            if (!Files.isDirectory(dir)) continue;
            // Classes from test-scope AARs land in test-classes, and the rest land in classes.
            Path classes = target.resolve(scope.equals("test") ? "test-classes" : "classes");
            // The sorted listing makes the -R order, and so the overlay precedence, the same on
            // every run.
            for (Path aar : list(dir)) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path out = work.resolve(name);
                unzip(aar, out, e -> true);
                for (Path jar : jars(out)) unzip(jar, classes, e -> e.endsWith(".class"));
                Path res = out.resolve("res");
                if (Files.isDirectory(res)) {
                    for (Path d : list(res)) {
                        // Folders whose names end in a -vNN qualifier above 29 are deleted before
                        // compiling: values-v31 goes, while values-v29 and drawable stay.
                        Matcher m = Pattern.compile("-v(\\d+)$").matcher(d.getFileName().toString());
                        if (m.find() && Integer.parseInt(m.group(1)) > 29) deleteTree(d);
                    }
                    Path flat = flats.resolve(name + ".flat.zip");
                    run("aapt2", "compile", "--dir", res.toString(), "-o", flat.toString());
                    link.add("-R");
                    link.add(flat.toString());
                }
                // An R class is written only for a library that has a manifest package and a
                // non-empty R.txt, and whose package has no hand-written R.java under
                // src/main/java.
                String pkg = manifestPackage(out.resolve("AndroidManifest.xml"));
                if (pkg != null && Files.exists(out.resolve("R.txt")) && Files.size(out.resolve("R.txt")) > 0
                        && !Files.exists(base.resolve("src/main/java/" + pkg.replace('.', '/') + "/R.java"))) {
                    libraryRTxt.put(pkg, out.resolve("R.txt"));
                }
            }
        }
        Path appFlat = flats.resolve("app.flat.zip");
        run("aapt2", "compile", "--dir", base.resolve("src/main/res").toString(), "-o", appFlat.toString());
        link.add("-R");
        link.add(appFlat.toString());
        // Emptied so R classes of packages that are no longer linked do not linger, then recreated
        // for aapt2 --java and writeR.
        deleteTree(target.resolve("generated-sources/aapt"));
        Files.createDirectories(target.resolve("generated-sources/aapt"));
        // A failing link throws before the stamp is written, so the next build runs the whole step
        // again.
        run(link.toArray(new String[0]));
        Map<String, String> values = symbols(target.resolve("R.txt"));
        // writeR keeps each library's symbol names but takes their values from the app's linked
        // R.txt.
        for (Map.Entry<String, Path> library : libraryRTxt.entrySet()) {
            writeR(library.getKey(), library.getValue(), values);
        }
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
        // Written last, so its modification time marks the end of a complete run.
        Files.writeString(stamp, "");
    }

    /** The library's symbols, each with the value the app's final table gave it. */
    static void writeR(String pkg, Path rTxt, Map<String, String> values) throws IOException {
        // The TreeMap keeps the nested type classes in name order, so the output is stable between
        // runs.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // R.txt lines look like "int drawable icon 0x7f020000". The limit of 4 keeps an array
            // value such as "{ 0x7f010000, 0x7f010001 }" in one piece.
            String[] parts = line.split(" ", 4);
            if (parts.length < 4) continue;
            String key = parts[1] + " " + parts[2], value = values.get(key);
            // Symbols missing from the app's table are dropped from the library's R.
            if (value == null) continue;
            // The value text is pasted verbatim: "int[] styleable Foo { 0x7f010000 }" becomes
            // "public static final int[] Foo = { 0x7f010000 };" inside class styleable.
            types.computeIfAbsent(parts[1], t -> new StringBuilder())
                    .append("    public static ").append(parts[0].equals("int[]") ? "final int[] " : "final int ")
                    .append(parts[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, body) -> java.append("  public static final class ").append(type)
                .append(" {\n").append(body).append("  }\n"));
        java.append("}\n");
        Path file = target.resolve("generated-sources/aapt/" + pkg.replace('.', '/') + "/R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java);
    }

    /**
     * Maps "type name" to the value text, for example "drawable icon" to "0x7f020000". Shorter
     * lines are skipped, and a repeated key keeps its last value.
     */
    static Map<String, String> symbols(Path rTxt) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) values.put(parts[1] + " " + parts[2], parts[3]);
        }
        return values;
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // A plain text search rather than XML parsing, so the first package="..." anywhere in the
        // file wins.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static List<Path> jars(Path aar) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aar.resolve("classes.jar"))) jars.add(aar.resolve("classes.jar"));
        if (Files.isDirectory(aar.resolve("libs"))) {
            for (Path p : list(aar.resolve("libs"))) if (p.toString().endsWith(".jar")) jars.add(p);
        }
        return jars;
    }

    static void unzip(Path zip, Path to, java.util.function.Predicate<String> wanted) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directory entries are skipped because the parent folders are created on demand
                // for each file.
                if (e.isDirectory() || !wanted.test(e.getName())) continue;
                Path out = to.resolve(e.getName()).normalize();
                // An entry whose normalized path falls outside the destination is skipped.
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().collect(Collectors.toList());
        }
    }

    /**
     * Walks files and directories alike and ignores missing paths; returns 0 when nothing exists.
     */
    static long newest(List<Path> paths) throws IOException {
        long newest = 0;
        for (Path p : paths) {
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                for (Path f : (Iterable<Path>) s::iterator) {
                    newest = Math.max(newest, Files.getLastModifiedTime(f).toMillis());
                }
            }
        }
        return newest;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order puts children before their parents, so each directory is already
            // empty when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    static void run(String... command) throws IOException, InterruptedException {
        // inheritIO sends the tool's output to the build console. A nonzero exit becomes an
        // IOException naming the command.
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException("failed: " + String.join(" ", command));
        }
    }
}
