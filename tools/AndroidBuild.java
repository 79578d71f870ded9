// Build step run by Maven in `initialize` (see pom.xml): Maven puts no AAR on a class path and has no
// aapt step. This unpacks the AARs' classes, stages their res/, runs Debian's aapt v1 for the R classes
// and the resource apk, and writes the config Robolectric reads to find them.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidBuild {
    /**
     * Passed to aapt with -I, so framework resources and android: attributes resolve against this
     * apk rather than being packaged into the output.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static Path target;

    public static void main(String[] args) throws Exception {
        // args[0] is the project base directory; every path below is resolved from it.
        Path base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path resOut = target.resolve("aar-res"), rOut = target.resolve("generated-sources/r");
        // Each output directory is wiped and recreated, so classes, resources or R sources from an
        // earlier run cannot linger.
        for (Path p : List.of(classes, testClasses, resOut, rOut)) { delete(p); Files.createDirectories(p); }
        List<Path> main = aars(target.resolve("aar/main"));
        Set<String> mainNames = main.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // A test AAR whose file name also appears among the main AARs is dropped, so its classes
        // go only to target/classes and its resources are staged once.
        List<Path> tests = aars(target.resolve("aar/test")).stream()
            .filter(p -> !mainNames.contains(p.getFileName().toString())).collect(Collectors.toList());
        List<String> packages = new ArrayList<>(), resDirs = new ArrayList<>(), testActivities = new ArrayList<>();
        // Sorted set that fixRes fills with each styleable whose android:lStar entry it strips;
        // addLStar later uses it to restore that entry in the generated R arrays.
        Set<String> lStarStyleables = new TreeSet<>();
        // Main AARs come first, each group sorted by aars(), and resDirs keeps this order for the
        // -S list.
        for (Path aar : concat(main, tests)) {
            boolean isTest = tests.contains(aar);
            // Only a trailing .aar is removed, e.g. "foo.aar" becomes "foo", which names this
            // AAR's staging folder under aar-res.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    // && binds tighter than ||, so this takes classes.jar or any .jar under libs/;
                    // classes from test AARs go to test-classes.
                    if (n.equals("classes.jar") || n.startsWith("libs/") && n.endsWith(".jar")) {
                        unjar(zip.getInputStream(e), isTest ? testClasses : classes);
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        Path out = resOut.resolve(name).resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        if (n.endsWith(".xml")) {
                            String xml = new String(data, "UTF-8");
                            // API 31 system colours and dimens: the folder without -v31 serves instead.
                            if (xml.matches("(?s).*@android:(color|dimen)/system_.*")) continue;
                            // Only XML is rewritten; other resources such as images are written
                            // byte for byte.
                            data = fixRes(xml, n, lStarStyleables).getBytes("UTF-8");
                        }
                        Files.write(out, data);
                    } else if (n.equals("AndroidManifest.xml")) {
                        String m = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                        // Takes the first package attribute; a package already seen is not added
                        // again, so --extra-packages lists each once.
                        Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                        if (pm.find() && !packages.contains(pm.group(1))) packages.add(pm.group(1));
                        if (isTest) {
                            // The lazy DOTALL match takes each activity element whole,
                            // self-closing or with its body, so it can be copied into the app
                            // manifest for tests to start.
                            Matcher am = Pattern.compile("<activity[^>]*?(/>|>.*?</activity>)", Pattern.DOTALL).matcher(m);
                            while (am.find()) testActivities.add(am.group());
                        }
                    }
                }
            }
            // An AAR that staged no resource files adds no -S directory.
            if (Files.isDirectory(resOut.resolve(name).resolve("res"))) resDirs.add(resOut.resolve(name).resolve("res").toString());
        }
        String manifest = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        // Test activities are spliced in before the closing application tag; a manifest without
        // that tag gets none.
        manifest = manifest.replace("</application>", String.join("\n", testActivities) + "\n</application>");
        Path mergedManifest = target.resolve("AndroidManifest.xml");
        Files.writeString(mergedManifest, manifest);
        Path apk = target.resolve("resources.ap_");
        // -m with -J writes R.java sources, --non-constant-id makes their ids non-final, and
        // --auto-add-overlay lets later -S directories add resources rather than only override
        // existing ones.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
            "-M", mergedManifest.toString(), "-I", FRAMEWORK, "-F", apk.toString(), "-J", rOut.toString(),
            "-S", base.resolve("src/main/res").toString(), "-A", base.resolve("src/main/assets").toString()));
        // Each AAR res directory follows the app's own res, in AAR order.
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        cmd.add("--extra-packages"); cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero aapt exit stops the build before R sources are edited or the config is
        // written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // After this delete only the library packages' R.java files remain under rOut for the
        // lStar edits.
        Files.deleteIfExists(rOut.resolve("com/caldador/R.java"));
        try (Stream<Path> rs = Files.walk(rOut)) {
            for (Path r : rs.filter(f -> f.toString().endsWith("R.java")).collect(Collectors.toList())) {
                Files.writeString(r, addLStar(Files.readString(r), lStarStyleables));
            }
        }
        // Robolectric reads this file from the test class path to find the merged manifest, the
        // resource apk and the assets.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + mergedManifest + "\nandroid_resource_apk=" + apk
            + "\nandroid_merged_assets=" + base.resolve("src/main/assets") + "\nandroid_custom_package=com.caldador\n");
    }

    static List<Path> aars(Path dir) throws IOException {
        // A missing directory yields an empty list, so a project with no test AARs still builds.
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) { return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    }

    static List<Path> concat(List<Path> a, List<Path> b) { List<Path> all = new ArrayList<>(a); all.addAll(b); return all; }

    /** aapt v1 knows neither `<id name=".."/>` nor android:lStar and android:clipToOutline (API 31). */
    static String fixRes(String xml, String name, Set<String> lStarStyleables) {
        // For example <id name="a"/> becomes <item type="id" name="a"/>; clipToOutline items are
        // removed along with their leading whitespace.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
            .replaceAll("\\s*<item name=\"android:clipToOutline\">[^<]*</item>", "");
        if (name.contains("/color")) xml = xml.replaceAll("\\s*android:lStar=\"[^\"]*\"", "");
        if (name.contains("/values")) {
            // A styleable is recorded only when the lStar attr lies inside its own block, since
            // the tempered pattern cannot run past a closing declare-styleable into the next one.
            Matcher m = Pattern.compile("<declare-styleable name=\"([^\"]+)\">((?:(?!</declare-styleable>).)*?)<attr name=\"android:lStar\"\\s*/>", Pattern.DOTALL).matcher(xml);
            while (m.find()) lStarStyleables.add(m.group(1));
            xml = xml.replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "");
        }
        return xml;
    }

    /** Puts android:lStar (0x01010647) back into the styleable arrays it was dropped from. */
    static String addLStar(String r, Set<String> styleables) {
        for (String s : styleables) {
            // Finds the styleable's int array in R.java; a styleable with no such array is left
            // alone.
            Matcher m = Pattern.compile("(public static (?:final )?int\\[\\] " + s + " *= *\\{)([^}]*)\\}").matcher(r);
            if (!m.find()) continue;
            List<String> ids = new ArrayList<>();
            for (String id : m.group(2).split(",")) if (!id.isBlank()) ids.add(id.trim());
            int at = 0;
            while (at < ids.size() && Long.decode(ids.get(at)) < 0x01010647L) at++;
            ids.add(at, "0x01010647");
            r = r.substring(0, m.start()) + m.group(1) + String.join(", ", ids) + "}" + r.substring(m.end());
            // Index fields at or past the insertion point shift up by one: with at=1 an index of 1
            // becomes 2 while 0 stays.
            Matcher idx = Pattern.compile("(public static (?:final )?int " + s + "_[A-Za-z0-9_]+ *= *)(\\d+);").matcher(r);
            StringBuffer sb = new StringBuffer();
            while (idx.find()) {
                int i = Integer.parseInt(idx.group(2));
                idx.appendReplacement(sb, idx.group(1) + (i >= at ? i + 1 : i) + ";");
            }
            idx.appendTail(sb);
            // A new index field for lStar is placed just above the array declaration, holding the
            // insertion position.
            r = sb.toString().replaceFirst("(public static (?:final )?int\\[\\] " + s + " *=)", "public static int " + s + "_android_lStar=" + at + ";\n        $1");
        }
        return r;
    }

    static void unjar(InputStream in, Path dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        // Entries are copied as they stream; module-info.class is skipped, and a later entry at
        // the same path replaces the earlier file.
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().endsWith("module-info.class")) continue;
            Path out = dir.resolve(e.getName()).normalize();
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void delete(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order removes children before their parent directory, since Files.delete
            // fails on a non-empty directory.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
