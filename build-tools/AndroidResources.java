import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Android build step for a Maven-only build. Run by exec-maven-plugin (generate-sources) with the
 * JDK's single-file source launcher: java build-tools/AndroidResources.java key=value ...
 *
 * 1. Unpacks the .aar files that maven-dependency-plugin copied (aars.main = runtime scope,
 *    aars.test = test scope) and extracts classes.jar + libs/*.jar into target/classes, or into
 *    target/test-classes for test-only AARs: Maven puts no AAR on a class path.
 * 2. Copies each AAR's res/ into a sanitised tree that Debian's aapt (v1) accepts.
 * 3. aapt package: app R.java, R.txt with every symbol, resources.ap_ (binary resources).
 * 4. Library R classes: for each AAR with an R.txt, the symbols listed there with the app's ids.
 * 5. com/android/tools/test_config.properties for Robolectric in target/test-classes.
 */
public class AndroidResources {
    static final Pattern PACKAGE = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");
    static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)$");
    // aapt2-only syntax found in AndroidX/Material AARs, rewritten for aapt1:
    static final Pattern MACRO_DEF = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*(?:/>|>(.*?)</macro>)", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(?:/>|>\\s*</id>)");
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\">\\s*([-0-9.]+%p?)\\s*</dimen>");
    static final Pattern ANDROID_ATTR_WITH_FORMAT = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"\\s*/>");
    static final Pattern ANDROID_ATTR_REF = Pattern.compile("<attr\\s+name=\"android:([A-Za-z0-9_]+)\"\\s*/>");
    static final String ANY_FORMAT = "reference|string|integer|boolean|color|float|dimension|fraction";

    static final Set<String> frameworkAttrs = new HashSet<>();
    static int maxApi;

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (String arg : args) a.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        String aapt = a.get("aapt"), framework = a.get("framework"), appPackage = a.get("package");
        Path work = Paths.get(a.get("work")), gen = Paths.get(a.get("gen")).toAbsolutePath();
        Path classes = Paths.get(a.get("classes")), testClasses = Paths.get(a.get("testClasses"));
        Path manifest = Paths.get(a.get("manifest")).toAbsolutePath(), appRes = Paths.get(a.get("res")).toAbsolutePath();
        Path apk = work.resolve("resources.ap_").toAbsolutePath();
        maxApi = Integer.parseInt(a.get("frameworkApi"));

        // android: attributes that framework-res.apk (API 29) knows
        Matcher fa = Pattern.compile("android:attr/([A-Za-z0-9_]+)").matcher(run(List.of(aapt, "dump", "resources", framework)));
        while (fa.find()) frameworkAttrs.add(fa.group(1));

        for (Path p : List.of(work, gen)) deleteTree(p);
        Files.createDirectories(gen);

        // 1 + 2: unpack AARs, classes to the class path, sanitised res/ for aapt
        List<String> mainAars = listAars(Paths.get(a.get("aars.main")));
        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> libRTxt = new TreeMap<>();
        for (String name : mainAars) {
            Path dir = work.resolve("aar").resolve(name);
            unzip(Files.newInputStream(Paths.get(a.get("aars.main")).resolve(name)), dir, false);
            extractClasses(dir, classes);
            Path mf = dir.resolve("AndroidManifest.xml"), rtxt = dir.resolve("R.txt");
            Matcher m = PACKAGE.matcher(Files.exists(mf) ? Files.readString(mf) : "");
            if (m.find() && Files.exists(rtxt) && Files.size(rtxt) > 0) libRTxt.put(m.group(1), rtxt);
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                Path clean = work.resolve("res").resolve(name).toAbsolutePath();
                if (sanitise(res, clean) > 0) resDirs.add(clean);
            }
        }
        for (String name : listAars(Paths.get(a.get("aars.test")))) {
            if (mainAars.contains(name)) continue;
            Path dir = work.resolve("aar-test").resolve(name);
            unzip(Files.newInputStream(Paths.get(a.get("aars.test")).resolve(name)), dir, false);
            extractClasses(dir, testClasses);
        }
        // aapt: the first -S wins on duplicates; app first, then material, then the rest.
        resDirs.sort(Comparator.comparing((Path p) -> !p.getFileName().toString().startsWith("material-"))
                .thenComparing(p -> p.getFileName().toString()));

        // 3: aapt
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", framework, "-J", gen.toString(),
                "-F", apk.toString(), "--output-text-symbols", work.toAbsolutePath().toString(), "-S", appRes.toString()));
        for (Path p : resDirs) cmd.addAll(List.of("-S", p.toString()));
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        run(cmd);

        // 4: library R classes from their R.txt, ids from the app's R.txt
        Map<String, String> table = new HashMap<>();
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) table.put(p[1] + " " + p[2], p[3]);
        }
        int missing = 0;
        for (Map.Entry<String, Path> lib : libRTxt.entrySet()) {
            if (lib.getKey().equals(appPackage)) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(lib.getValue())) {
                String[] p = line.split(" ", 4); // int attr foo 0x0 | int[] styleable Foo { ... } | int styleable Foo_bar 0
                if (p.length < 4) continue;
                String v = table.get(p[1] + " " + p[2]);
                if (v == null) { // e.g. only defined in a dropped -v31 dir, or gone from a newer dependency
                    missing++;
                    v = p[0].equals("int[]") ? "{ }" : "0";
                }
                types.computeIfAbsent(p[1], k -> new StringBuilder()).append("    public static final ")
                        .append(p[0]).append(' ').append(p[2]).append(" = ").append(v).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            types.forEach((t, body) -> src.append("  public static final class ").append(t).append(" {\n")
                    .append(body).append("  }\n"));
            Path rFile = gen.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(rFile.getParent());
            Files.writeString(rFile, src.append("}\n").toString());
        }

        // 5: Robolectric reads this from the test class path (binary resources mode, the default)
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\n"
                + "android_merged_resources=" + appRes + "\n"
                + "android_merged_assets=" + manifest.getParent().resolve("assets") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + appPackage + "\n");
        System.out.println("[android] " + mainAars.size() + " AARs, " + resDirs.size() + " res dirs, R.java for app + "
                + libRTxt.size() + " libraries (" + missing + " R.txt symbols absent from the app table, set to 0)");
    }

    static String run(List<String> cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new IllegalStateException("failed (" + p.exitValue() + "): " + String.join(" ", cmd));
        }
        return out;
    }

    static List<String> listAars(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static void unzip(InputStream raw, Path dest, boolean classesOnly) throws IOException {
        try (ZipInputStream in = new ZipInputStream(raw)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || classesOnly && (n.equals("META-INF/MANIFEST.MF") || n.endsWith(".SF"))) continue;
                Path out = dest.resolve(n).normalize();
                if (!out.startsWith(dest.normalize())) throw new IOException("bad zip entry " + n);
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** classes.jar and libs/*.jar of an unpacked AAR, unpacked into a class-path directory. */
    static void extractClasses(Path aarDir, Path target) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        if (Files.isDirectory(aarDir.resolve("libs")))
            try (Stream<Path> s = Files.list(aarDir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        for (Path jar : jars) unzip(Files.newInputStream(jar), target, true);
    }

    /** Copies an AAR res/ tree, rewriting what Debian's aapt (v1) rejects. Returns the files written. */
    static int sanitise(Path res, Path dest) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        Map<String, String> macros = new HashMap<>();
        for (Path f : files)
            if (res.relativize(f).toString().startsWith("values") && f.toString().endsWith(".xml")) {
                Matcher m = MACRO_DEF.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2) == null ? "" : m.group(2).trim());
            }
        int written = 0;
        for (Path f : files) {
            String rel = res.relativize(f).toString();
            if (!rel.contains("/")) continue;
            Matcher v = API_QUALIFIER.matcher(rel.substring(0, rel.indexOf('/')));
            if (v.find() && Integer.parseInt(v.group(1)) > maxApi) continue; // needs a newer framework-res
            Path out = dest.resolve(rel);
            Files.createDirectories(out.getParent());
            written++;
            if (!rel.endsWith(".xml")) {
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            String text = Files.readString(f);
            if (rel.startsWith("values")) {
                text = MACRO_DEF.matcher(text).replaceAll("");
                text = ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                text = FRACTION_DIMEN.matcher(text).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                text = ANDROID_ATTR_WITH_FORMAT.matcher(text).replaceAll("<attr name=\"$1\"/>");
                // android: attrs newer than framework-res (lStar, API 31) become private attrs named
                // android_X, so that R.styleable.Foo_android_X, which the library code reads, exists.
                text = ANDROID_ATTR_REF.matcher(text).replaceAll(m -> Matcher.quoteReplacement(
                        frameworkAttrs.contains(m.group(1)) ? m.group()
                                : "<attr name=\"android_" + m.group(1) + "\" format=\"" + ANY_FORMAT + "\"/>"));
            } else {
                text = text.replace("\"@id/", "\"@+id/"); // aapt1 rejects forward @id references
            }
            for (int i = 0; i < 10 && text.contains("@macro/"); i++)
                text = MACRO_REF.matcher(text).replaceAll(m -> Matcher.quoteReplacement(
                        Objects.requireNonNull(macros.get(m.group(1)), "undefined macro " + m.group(1))));
            Files.writeString(out, text);
        }
        return written;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
