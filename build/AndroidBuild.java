// Build helper, JDK only: "expand" unpacks AARs for the class path and aapt; "aapt" compiles the
// resources and writes one R class per library package.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Two modes share the file. expand unpacks AARs into one class tree and per-library directories.
 * aapt reads those directories as extra resource roots and as the source of each library's R.txt
 * and manifest.
 */
public class AndroidBuild {
    public static void main(String[] args) throws Exception {
        // Only the exact word "expand" selects expansion, with deps, classes and aars paths; any
        // other first argument runs aapt, which reads its arguments from index 1.
        if (args[0].equals("expand")) expand(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
        else aapt(args);
    }

    /** Each AAR's classes.jar and libs/*.jar into classes; its res/, R.txt and manifest into aars/NAME. */
    static void expand(Path deps, Path classes, Path aars) throws IOException {
        // The marker is written only after every AAR is unpacked, so a run that throws part-way
        // leaves none and the next run unpacks everything again.
        Path done = aars.resolve(".done");
        if (Files.exists(done)) return;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(deps, "*.aar")) {
            for (Path aar : files) {
                // Only a trailing ".aar" is stripped: "lib-a.aar" becomes aars/lib-a.
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (e.isDirectory()) continue;
                        // The character class forbids slashes, so only jars directly under libs/
                        // count. All jars of all AARs share one tree, where a path written twice
                        // keeps the last copy.
                        if (n.equals("classes.jar") || n.matches("libs/[^/]+\\.jar")) {
                            unjar(zip.getInputStream(e), classes);
                        } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                            byte[] data = zip.getInputStream(e).readAllBytes();
                            // Folders starting with res/values, qualified ones like values-v21
                            // included, go through fixValues; every other file is copied byte for
                            // byte.
                            if (n.startsWith("res/values") && n.endsWith(".xml")) data = fixValues(new String(data, StandardCharsets.UTF_8));
                            write(aars.resolve(name).resolve(n), data);
                        }
                    }
                }
            }
        }
        write(done, new byte[0]);
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            // The regex reaches signature files at any depth under META-INF; these, directories
            // and every module-info.class stay out of the merged tree.
            if (e.isDirectory() || n.endsWith("module-info.class") || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
            write(out.resolve(n), jar.readAllBytes());
        }
    }

    /** aapt 10 reads neither <id name=".."/> nor android:lStar (API 31). */
    static byte[] fixValues(String xml) {
        // Example: <id name="x"/> becomes <item type="id" name="x"/>, which aapt reads as the same
        // id; a self-closing lStar attr with only a name is removed whole.
        xml = xml.replaceAll("<id name=", "<item type=\"id\" name=")
            .replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
        return xml.getBytes(StandardCharsets.UTF_8);
    }

    static void write(Path p, byte[] data) throws IOException {
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }

    /** aapt MANIFEST RES APP_R OUT AARS_DIR... */
    static void aapt(String[] args) throws Exception {
        Path manifest = Path.of(args[1]), res = Path.of(args[2]), appR = Path.of(args[3]), out = Path.of(args[4]);
        List<Path> libs = new ArrayList<>();
        // Every entry of each aars directory becomes a library, the .done marker included; it has
        // neither res nor R.txt, so both later checks pass over it.
        for (int i = 5; i < args.length; i++) {
            try (DirectoryStream<Path> dirs = Files.newDirectoryStream(Path.of(args[i]))) {
                for (Path d : dirs) libs.add(d);
            }
        }
        // Sorting makes the -S order and the order of generated R classes independent of directory
        // listing order.
        Collections.sort(libs);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
            "--no-version-vectors", "-M", manifest.toString(), "-S", res.toString()));
        for (Path lib : libs) if (Files.isDirectory(lib.resolve("res"))) cmd.addAll(List.of("-S", lib.resolve("res").toString()));
        // aapt's own R.java lands in this scratch directory and is not read again; the R classes
        // are written from R.txt instead.
        Path scratch = out.resolve("aapt-r");
        Files.createDirectories(scratch);
        cmd.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk",
            "-F", out.resolve("resources.ap_").toString(), "-J", scratch.toString(),
            "--output-text-symbols", out.toString(), "--min-sdk-version", "26", "--target-sdk-version", "35"));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> values = new HashMap<>();
        Map<String, int[]> arrays = new HashMap<>();
        readSymbols(out.resolve("R.txt"), values, arrays);
        // App ids are checked before any library R class is written, so a moved id fails the build
        // with nothing generated.
        checkAppIds(appR, values);

        Path gen = out.resolve("generated-sources/aapt");
        // A second library whose manifest package was already written is skipped; the sort decides
        // which one comes first.
        Set<String> done = new HashSet<>();
        for (Path lib : libs) {
            Path rTxt = lib.resolve("R.txt");
            if (!Files.exists(rTxt) || Files.size(rTxt) == 0) continue;
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(lib.resolve("AndroidManifest.xml")));
            // The package is the first package="..." match in the manifest text; with no match the
            // library is skipped.
            if (!m.find() || !done.add(m.group(1))) continue;
            String pkg = m.group(1);
            write(gen.resolve(pkg.replace('.', '/')).resolve("R.java"),
                libraryR(pkg, rTxt, values, arrays).getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Pattern LINE = Pattern.compile("int(\\[\\])? (\\w+) (\\w+) (.*)");

    static void readSymbols(Path rTxt, Map<String, String> values, Map<String, int[]> arrays) throws IOException {
        for (String line : Files.readAllLines(rTxt)) {
            Matcher m = LINE.matcher(line);
            if (!m.matches()) continue;
            String key = m.group(2) + " " + m.group(3);
            if (m.group(1) != null) arrays.put(key, parseArray(m.group(4)));
            else values.put(key, m.group(4));
        }
    }

    static int[] parseArray(String text) {
        // Example: "{ 0x7f010001, 0x01010000 }" loses braces and spaces, then Integer.decode
        // parses each hex item; "{ }" gives an empty array.
        String body = text.replaceAll("[{}\\s]", "");
        if (body.isEmpty()) return new int[0];
        return Arrays.stream(body.split(",")).mapToInt(s -> Integer.decode(s)).toArray();
    }

    /** The committed R.java keeps its ids: each must be what aapt gave (public.xml pins them). */
    static void checkAppIds(Path appR, Map<String, String> values) throws IOException {
        // Holds the last "class X {" seen, so each field is keyed as TYPE NAME; the outer R class
        // line matches too.
        String type = null;
        for (String line : Files.readAllLines(appR)) {
            Matcher c = Pattern.compile("class (\\w+) \\{").matcher(line);
            if (c.find()) type = c.group(1);
            Matcher f = Pattern.compile("int (\\w+) = (0x\\w+);").matcher(line);
            // Only fields with a hex literal are checked. A name missing from aapt's table
            // compares against 0, so it fails unless the committed value is 0x0.
            if (f.find() && !Integer.decode(f.group(2)).equals(Integer.decode(values.getOrDefault(type + " " + f.group(1), "0")))) {
                throw new IllegalStateException("R." + type + "." + f.group(1) + " is " + f.group(2)
                    + " but aapt gave " + values.get(type + " " + f.group(1)));
            }
        }
    }

    /** The library's own names with the merged table's ids; styleables rebuilt from attr ids. */
    static String libraryR(String pkg, Path rTxt, Map<String, String> values, Map<String, int[]> arrays) throws IOException {
        Map<String, String> own = new LinkedHashMap<>();
        Map<String, int[]> ownArrays = new LinkedHashMap<>();
        readSymbols(rTxt, own, ownArrays);
        Map<String, StringBuilder> classes = new TreeMap<>();
        for (String key : own.keySet()) {
            String[] tn = key.split(" ");
            if (tn[0].equals("styleable") || !values.containsKey(key)) continue;
            classes.computeIfAbsent(tn[0], t -> new StringBuilder())
                .append("    public static final int ").append(tn[1]).append(" = ").append(values.get(key)).append(";\n");
        }
        for (Map.Entry<String, int[]> e : ownArrays.entrySet()) {
            String name = e.getKey().substring("styleable ".length());
            int[] libIds = e.getValue();
            // Each attr of the styleable: its index in the library's array gives its library id.
            TreeMap<Integer, String> byId = new TreeMap<>();
            for (Map.Entry<String, String> o : own.entrySet()) {
                String k = o.getKey();
                if (!k.startsWith("styleable " + name + "_")) continue;
                int index = Integer.decode(o.getValue());
                if (index >= libIds.length) continue;
                String attr = k.substring(("styleable " + name + "_").length());
                int[] merged = arrays.get(e.getKey());
                String mergedIndex = values.get(k);
                // Example: library index 2 and merged index 5 give merged[5]; without a merged
                // array or index, libIds[2] is used.
                int id = merged != null && mergedIndex != null ? merged[Integer.decode(mergedIndex)] : libIds[index];
                // A library-only id with top byte 0x7f was given when the library was built, not
                // by this aapt run. So the merged id of "attr ATTR" replaces it, or 0 if that attr
                // is unknown.
                if (id >>> 24 == 0x7f && (merged == null || mergedIndex == null)) {
                    id = Integer.decode(values.getOrDefault("attr " + attr, "0"));
                }
                // Keyed by id, so the array comes out in ascending id order, the order
                // obtainStyledAttributes expects; two attrs with one id keep the later.
                byId.put(id, attr);
            }
            StringBuilder sb = classes.computeIfAbsent("styleable", t -> new StringBuilder());
            sb.append("    public static final int[] ").append(name).append(" = {");
            StringJoiner ids = new StringJoiner(", ");
            byId.keySet().forEach(id -> ids.add(String.format("0x%08x", id)));
            sb.append(ids).append("};\n");
            // Indices are positions in the sorted array, not the library's. Example: b at
            // 0x7f010005 and a at 0x01010000 give {0x01010000, 0x7f010005}, with a = 0 and b = 1.
            int i = 0;
            for (String attr : byId.values()) {
                sb.append("    public static final int ").append(name).append('_').append(attr).append(" = ").append(i++).append(";\n");
            }
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        classes.forEach((type, body) -> java.append("  public static final class ").append(type).append(" {\n").append(body).append("  }\n"));
        return java.append("}\n").toString();
    }
}
