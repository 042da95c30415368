// Android resources and AAR classes for a Maven build without the Android Gradle plugin (see shared ANDROID-BUILD.md).
// Run by exec-maven-plugin in generate-sources:  java build/AndroidResources.java <project dir> <android-all jar>
// 1. unzips each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into target/test-classes);
// 2. copies each AAR's res/ to target/android/res/, rewriting in values*.xml what Debian's aapt (Android 10) rejects;
// 3. packages a tiny `android` package declaring the framework attrs newer than framework-res.apk;
// 4. runs aapt once: R.java of the app, R.txt and target/android/resources.ap_;
// 5. writes <package>.R of each AAR from its R.txt with the app's values;
// 6. writes com/android/tools/test_config.properties for Robolectric into target/test-classes.
import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class AndroidResources {
    /**
     * Written to test_config.properties as android_custom_package; an AAR declaring this package
     * gets no R class from writeR.
     */
    static final String APP_PACKAGE = "com.example.teste";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Assigned at the start of main; aars, newerFrameworkAttrs and writeR read them, so they must
     * be set before those run.
     */
    static Path base, target, android;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        android = target.resolve("android");
        // The loop visits only AARs in aar-test.txt; aar-runtime.txt marks which of them are
        // runtime AARs, so a runtime AAR must be listed in both.
        List<Path> runtime = aars("aar-runtime.txt"), all = aars("aar-test.txt");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        // Files.copy below fails on an existing file, so the copied res tree and generated R
        // sources from the previous run are removed first.
        deleteTree(android.resolve("res"));
        deleteTree(target.resolve("generated-sources/r"));

        List<String> resDirs = new ArrayList<>(List.of(base.resolve("src/main/res").toString()));
        Map<String, List<String>> libraryRTxt = new TreeMap<>(); // package -> R.txt lines
        int n = 0;
        for (Path aar : all) {
            // contains uses Path equality, so an AAR must be written with the same path text in
            // both list files.
            boolean main = runtime.contains(aar);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String name = e.getName();
                    // Matches classes.jar and jars directly under libs/, e.g. libs/a.jar but not
                    // libs/x/b.jar.
                    if (name.equals("classes.jar") || name.matches("libs/[^/]+\\.jar"))
                        unjar(zip.getInputStream(e), main ? classes : testClasses);
                }
                if (!main) continue;
                // Example: runtime AARs foo.aar then bar.aar go to 00-foo.aar and 01-bar.aar, so
                // equal file names still get separate dirs.
                Path res = android.resolve("res").resolve(String.format("%02d-%s", n++, aar.getFileName()));
                boolean hasRes = false;
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (e.isDirectory() || !e.getName().startsWith("res/")) continue;
                    // substring(4) strips "res/", so res/values/values.xml lands at
                    // values/values.xml in that dir.
                    Path out = res.resolve(e.getName().substring(4));
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out); }
                    // Only XML directly inside a values* folder, such as
                    // values-v21/values-v21.xml, is rewritten.
                    if (out.getParent().getFileName().toString().startsWith("values") && out.toString().endsWith(".xml"))
                        rewriteValues(out);
                    hasRes = true;
                }
                // An AAR without res/ entries adds no -S dir, though its counter value is still
                // used.
                if (hasRes) resDirs.add(res.toString());
                ZipEntry rTxt = zip.getEntry("R.txt"), manifest = zip.getEntry("AndroidManifest.xml");
                if (rTxt != null && manifest != null) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip, manifest));
                    List<String> lines = read(zip, rTxt).lines().filter(l -> !l.isBlank()).collect(Collectors.toList());
                    // Skipped when the manifest has no package attribute, R.txt is blank or the
                    // package is APP_PACKAGE; AARs sharing a package merge their lines.
                    if (m.find() && !lines.isEmpty() && !m.group(1).equals(APP_PACKAGE))
                        libraryRTxt.computeIfAbsent(m.group(1), k -> new ArrayList<>()).addAll(lines);
                }
            }
        }

        // Built before the main aapt run because its apk is passed as the second -I.
        Path extra = newerFrameworkAttrs(args[1]);
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-J", mkdirs(target.resolve("generated-sources/r")).toString(),
                "-F", android.resolve("resources.ap_").toString(),
                "--output-text-symbols", android.toString(),
                "-I", FRAMEWORK, "-I", extra.toString()));
        for (String dir : resDirs) { aapt.add("-S"); aapt.add(dir); }
        run(aapt);

        // Example: line "int id btn 0x7f0a0003" stores key "id btn" with value "0x7f0a0003".
        Map<String, String> appValues = new HashMap<>(); // "type name" -> value, from the app's R.txt
        for (String line : Files.readAllLines(android.resolve("R.txt"))) {
            // The limit of 4 keeps a styleable value like "{ 0x7f010000, 0x7f010001 }" whole in
            // p[3].
            String[] p = line.split(" ", 4);
            if (p.length == 4) appValues.put(p[1] + " " + p[2], p[3]);
        }
        libraryRTxt.forEach((pkg, lines) -> writeR(pkg, lines, appValues));

        // Points Robolectric at the app manifest, the apk aapt built and APP_PACKAGE through a
        // file on the test classpath.
        Path config = mkdirs(testClasses.resolve("com/android/tools")).resolve("test_config.properties");
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + android.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
        System.out.println("AndroidResources: " + all.size() + " AARs, " + libraryRTxt.size() + " library R classes");
    }

    /**
     * Paths are joined by File.pathSeparator; an empty file gives an empty list rather than one
     * empty path.
     */
    static List<Path> aars(String file) throws IOException {
        String s = Files.readString(android.resolve(file)).trim();
        return s.isEmpty() ? List.of()
                : Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    /**
     * Entries are written with REPLACE_EXISTING, so a class found in several jars ends up as the
     * last one unpacked.
     */
    static void unjar(InputStream jar, Path into) throws IOException {
        ZipInputStream zip = new ZipInputStream(jar);
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            Path out = into.resolve(e.getName()).normalize();
            // Entries whose normalized path leaves into, e.g. "../x.class", are dropped; directory
            // entries need no handling because parents are created per file.
            if (e.isDirectory() || !out.startsWith(into)) continue;
            Files.createDirectories(out.getParent());
            Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // <id name="x"/> -> <item type="id" name="x"/>; in declare-styleable: repeated attrs dropped, no format on android: attrs
    static void rewriteValues(Path file) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
        for (Element id : elements(doc.getDocumentElement().getElementsByTagName("id"))) {
            Element item = (Element) doc.renameNode(id, null, "item");
            item.setAttribute("type", "id");
        }
        for (Element styleable : elements(doc.getElementsByTagName("declare-styleable"))) {
            // Duplicates are tracked per declare-styleable, so one attr name may appear once in
            // each of several styleables.
            Set<String> seen = new HashSet<>();
            for (Element attr : elements(styleable.getElementsByTagName("attr"))) {
                String name = attr.getAttribute("name");
                // The first occurrence stays and later ones are removed; only a kept android: attr
                // loses its format.
                if (!seen.add(name)) styleable.removeChild(attr);
                else if (name.startsWith("android:")) attr.removeAttribute("format");
            }
        }
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file.toFile()));
    }

    /**
     * getElementsByTagName returns a live list that shifts when elements are renamed or removed,
     * so it is copied before the loops edit the document.
     */
    static List<Element> elements(NodeList list) {
        return IntStream.range(0, list.getLength()).mapToObj(i -> (Element) list.item(i)).collect(Collectors.toList());
    }

    // A package named `android` with the android.R.attr entries (from android-all) that framework-res.apk lacks.
    static Path newerFrameworkAttrs(String androidAllJar) throws Exception {
        Set<String> known = new HashSet<>();
        // Each " android:attr/<name>:" match in aapt's dump records an attr that framework-res.apk
        // already has.
        Matcher m = Pattern.compile(" android:attr/(\\w+):").matcher(output(List.of("aapt", "dump", "resources", FRAMEWORK)));
        while (m.find()) known.add(m.group(1));
        StringBuilder attrs = new StringBuilder(), ids = new StringBuilder();
        // With a null parent loader android.R$attr comes from the given jar alone, and false skips
        // its static initializer.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {Paths.get(androidAllJar).toUri().toURL()}, null)) {
            for (Field f : Class.forName("android.R$attr", false, loader).getFields()) {
                int id = f.getInt(null);
                // Example: 0x01010123 >>> 16 is 0x0101 and is kept; 0x01020000 gives 0x0102 and is
                // skipped.
                if (known.contains(f.getName()) || (id >>> 16) != 0x0101) continue;
                attrs.append(String.format("  <attr name=\"%s\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>%n", f.getName()));
                // public.xml pins each attr to the id read from the jar, printed as eight hex
                // digits.
                ids.append(String.format("  <public type=\"attr\" name=\"%s\" id=\"0x%08x\"/>%n", f.getName(), id));
            }
        }
        Path dir = android.resolve("framework-extra");
        // Cleared so attrs from an earlier run don't linger.
        deleteTree(dir);
        Path values = mkdirs(dir.resolve("res/values"));
        Files.writeString(values.resolve("attrs.xml"), "<resources>\n" + attrs + "</resources>\n");
        Files.writeString(values.resolve("public.xml"), "<resources>\n" + ids + "</resources>\n");
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n");
        Path apk = dir.resolve("framework-extra.apk");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    /**
     * Builds <pkg>.R from the library's R.txt lines, using the app's value for each type and name
     * the app's R.txt also has, and the library's own value otherwise.
     */
    static void writeR(String pkg, List<String> lines, Map<String, String> appValues) {
        Map<String, Map<String, String>> types = new TreeMap<>(); // type -> name -> "int x = v" / "int[] x = {..}"
        for (String line : lines) {
            String[] p = line.split(" ", 4);
            // Example: "int id btn 0x7f0b0001" with app entry "id btn" of 0x7f0a0003 yields "int
            // btn = 0x7f0a0003" in class id.
            String value = appValues.getOrDefault(p[1] + " " + p[2], p[3]);
            // TreeMaps give sorted, unique types and names; a name listed twice keeps the later
            // line.
            types.computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2], p[0] + " " + p[2] + " = " + value);
        }
        StringBuilder java = new StringBuilder("// Generated by build/AndroidResources.java\npackage " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, fields) -> {
            java.append("  public static final class ").append(type).append(" {\n");
            fields.values().forEach(f -> java.append("    public static final ").append(f).append(";\n"));
            java.append("  }\n");
        });
        // Wrapped as unchecked because writeR runs inside the forEach lambda in main.
        try {
            Path dir = mkdirs(target.resolve("generated-sources/r").resolve(pkg.replace('.', '/')));
            Files.writeString(dir.resolve("R.java"), java.append("}\n"));
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    static String read(ZipFile zip, ZipEntry e) throws IOException {
        try (InputStream in = zip.getInputStream(e)) { return new String(in.readAllBytes(), "UTF-8"); }
    }

    /**
     * Stdout is drained before waitFor so a long dump cannot fill the pipe and stall aapt; stderr
     * is discarded.
     */
    static String output(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        p.waitFor();
        return out;
    }

    static void run(List<String> cmd) throws Exception {
        // A nonzero exit stops the build with the exit code and the full command.
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) throw new IllegalStateException("failed (" + rc + "): " + String.join(" ", cmd));
    }

    static Path mkdirs(Path dir) throws IOException { return Files.createDirectories(dir); }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // A parent path sorts before its children, so reversed order deletes contents first
            // and each directory is empty when deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
