/*
 * Build tool with two modes chosen by the first argument. The unaar mode empties the output
 * folder, then goes through the AARs in name order: it copies the entries of their class jars into
 * one classes folder and each AAR's resources, manifest and R.txt into its own subfolder,
 * rewriting resource XML with fix. Service files from every jar are merged and written last. The
 * aapt mode reads those unpacked folders, adds each res folder as a resource source, collects the
 * library package names, runs aapt package, and writes a properties file that points at the
 * resource archive, the manifest and the app package.
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** unaar AARS CLASSES OUT: unpacks AAR classes and resources; aapt OUT MANIFEST RES GEN AP_ TEST_CONFIG FRAMEWORK: links resources. */
public class Unaar {
    /**
     * Any first argument other than unaar goes to aapt, which then reads a[1] through a[7].
     */
    public static void main(String[] a) throws Exception {
        if (a[0].equals("unaar")) unaar(Path.of(a[1]), Path.of(a[2]), Path.of(a[3]));
        else aapt(a);
    }

    static void unaar(Path aars, Path classes, Path out) throws IOException {
        if (Files.exists(out)) try (Stream<Path> s = Files.walk(out)) {
            // Reverse order deletes files before the folders that hold them, since a folder must
            // be empty before it can be deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
        // The TreeMap keeps service files sorted by path.
        Map<String, StringBuilder> services = new TreeMap<>();
        for (Path aar : list(aars)) {
            // The AAR file name without .aar names its output subfolder and prefixes its Kotlin
            // module files, e.g. core.aar becomes core.
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // && binds tighter than ||, so this takes classes.jar or any jar under libs/;
                    // entries that match neither this branch nor the next are not copied.
                    if (n.equals("classes.jar") || n.startsWith("libs/") && n.endsWith(".jar")) {
                        jar(z.getInputStream(e), classes, name, services);
                    } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                        byte[] b = z.getInputStream(e).readAllBytes();
                        // Only XML under res/ is rewritten; other files are copied byte for byte.
                        if (n.startsWith("res/") && n.endsWith(".xml")) b = fix(n, new String(b, UTF_8)).getBytes(UTF_8);
                        write(out.resolve(name).resolve(n), b);
                    }
                }
            }
        }
        // Written after every AAR is read, so each service file holds the lines of every jar that
        // declared it.
        for (Map.Entry<String, StringBuilder> e : services.entrySet())
            write(classes.resolve(e.getKey()), e.getValue().toString().getBytes(UTF_8));
    }

    static void jar(InputStream in, Path classes, String name, Map<String, StringBuilder> services) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            // Jar manifests are dropped, since every library has one at the same path.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF")) continue;
            if (n.startsWith("META-INF/services/")) {
                // A newline after each part keeps the last line of one jar from joining the first
                // line of the next.
                services.computeIfAbsent(n, k -> new StringBuilder()).append(new String(z.readAllBytes(), UTF_8)).append('\n');
                continue;
            }
            // Kotlin module files share names across libraries; keep each one.
            if (n.endsWith(".kotlin_module")) n = "META-INF/" + name + "-" + n.substring(n.lastIndexOf('/') + 1);
            Path t = classes.resolve(n);
            Files.createDirectories(t.getParent());
            // Copies only the current entry from the stream; a later jar overwrites an earlier
            // file at the same path.
            Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Rewrites library resource forms that aapt v1 rejects. */
    static String fix(String n, String s) {
        // In layouts, id references become id declarations, so an id that is used but not declared
        // there still gets created.
        if (n.startsWith("res/layout")) return s.replace("\"@id/", "\"@+id/");
        if (!n.startsWith("res/values")) return s;
        // <id> items become the equivalent <item type="id">; \b keeps longer tag names such as
        // <ids from matching.
        s = s.replaceAll("<id\\b", "<item type=\"id\"").replace("</id>", "</item>");
        // Attributes in the android namespace lose their format, whether it comes after the name
        // here or before it in the next line.
        s = s.replaceAll("(<attr name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"", "$1");
        s = s.replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
        // A dimen whose value ends in % becomes a fraction item of the same name, e.g. <dimen
        // name="w">50%</dimen> becomes <item type="dimen" format="fraction" name="w">50%</item>.
        return s.replaceAll("<dimen name=\"([^\"]*)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
    }

    static void aapt(String[] a) throws Exception {
        // a[1] is the unpacked AAR folder, a[2] the app manifest, a[3] the app res folder, a[4]
        // the folder for generated R sources, a[5] the resource archive, a[6] the properties file,
        // and a[7] the framework jar passed to -I.
        Path manifest = Path.of(a[2]), gen = Path.of(a[4]), ap = Path.of(a[5]), config = Path.of(a[6]);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", a[2], "-I", a[7], "-S", a[3]));
        List<String> pkgs = new ArrayList<>();
        for (Path d : list(Path.of(a[1]))) {
            Path res = d.resolve("res"), r = d.resolve("R.txt");
            boolean hasRes = Files.isDirectory(res);
            if (hasRes) Collections.addAll(cmd, "-S", res.toString());
            // A library gets an R class only if it has a res folder or a non-empty R.txt; its
            // package is read from its unpacked manifest.
            if (hasRes || Files.exists(r) && Files.size(r) > 0) pkgs.add(pkg(d.resolve("AndroidManifest.xml")));
        }
        String app = pkg(manifest);
        // The app package is dropped from the extra list because its R class already comes from
        // the manifest; remove drops only one occurrence.
        pkgs.remove(app);
        // Extra packages are joined with colons, e.g. a:b.
        if (!pkgs.isEmpty()) Collections.addAll(cmd, "--extra-packages", String.join(":", pkgs));
        Collections.addAll(cmd, "-J", gen.toString(), "-F", ap.toString());
        Files.createDirectories(gen);
        Files.createDirectories(ap.getParent());
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        // A failed aapt run ends this tool with aapt's exit code, and no properties file is
        // written.
        if (rc != 0) System.exit(rc);
        // Absolute paths keep the file usable from any working folder.
        write(config, ("android_resource_apk=" + ap.toAbsolutePath() + "\nandroid_merged_manifest=" + manifest.toAbsolutePath()
                + "\nandroid_custom_package=" + app + "\n").getBytes(UTF_8));
    }

    static String pkg(Path manifest) throws IOException {
        // Takes the first package attribute in the manifest text without parsing the XML.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IOException("no package in " + manifest);
        return m.group(1);
    }

    static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            // Sorted so that AARs and folders are handled in the same order on every run.
            return s.sorted().toList();
        }
    }

    static void write(Path t, byte[] b) throws IOException {
        Files.createDirectories(t.getParent());
        Files.write(t, b);
    }
}
