/*
 * Each .aar is unpacked, its jars are expanded into a shared class folder, and its res folder is
 * rewritten in place so that aapt accepts it. fixResources and fixStyleables do the rewriting and
 * add every referenced id to one TreeSet that main shares across all libraries. main only writes
 * ids.xml after every library has been processed. usesOwnR, with indexOf, decides which library
 * packages go to --extra-packages. A single aapt run then combines the app resources, the library
 * folders and the id file, and main throws if aapt exits non-zero.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by Maven at generate-sources): unpacks the AARs in args[0] into args[1] (their classes
 * into classes/, the test-*.aar ones into test-classes/), makes their resources readable by Debian's aapt 1
 * (API 29) and runs aapt, which writes R.java for the app and the library packages that use their own R
 * into generated-sources/r, and resources.ap_ for Robolectric.
 */
public class PrepareAndroid {
    /**
     * The framework resource package is passed to aapt with -I, so references to android:
     * resources and attributes can resolve.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final Pattern ID_REF = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");

    public static void main(String[] args) throws Exception {
        Path aars = Paths.get(args[0]), target = Paths.get(args[1]);
        Path work = target.resolve("aar"), gen = target.resolve("generated-sources/r");
        // Clears results from an earlier run so that stale unpacked libraries or R files don't
        // linger; gen is then recreated empty.
        deleteTree(work);
        deleteTree(gen);
        Files.createDirectories(gen);
        List<Path> resDirs = new ArrayList<>();
        Map<String, List<Path>> jarsByPackage = new LinkedHashMap<>();
        // A sorted set, so ids.xml declares each id once and in a stable order.
        TreeSet<String> ids = new TreeSet<>();
        List<Path> files;
        try (Stream<Path> s = Files.list(aars)) {
            // Sorting fixes both the unpack order and the order of the -S arguments from run to
            // run.
            files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : files) {
            // For example, "foo.aar" becomes "foo" and "test-foo.aar" becomes "test-foo"; the
            // test- prefix routes classes to test-classes and keeps the resources away from aapt.
            String name = aar.getFileName().toString().replace(".aar", "");
            Path dir = work.resolve(name);
            unzip(aar, dir);
            Path classes = target.resolve(name.startsWith("test-") ? "test-classes" : "classes");
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            // All libraries unzip into the same folder, so a later jar's class file replaces an
            // earlier one with the same path.
            for (Path jar : jars) unzip(jar, classes);
            // Every library must carry AndroidManifest.xml; if it doesn't, readAllBytes throws and
            // the whole build stops.
            String manifest = new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            // A manifest without a package attribute keeps that library out of the extra-package
            // check; a repeated package replaces the earlier jar list.
            if (m.find()) jarsByPackage.put(m.group(1), jars);
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && !name.startsWith("test-")) {
                fixResources(res, ids);
                resDirs.add(res);
            }
        }
        // Sits under its own res root (ids-res), because aapt's -S expects the folder that holds
        // values/.
        Path idsRes = work.resolve("ids-res/values");
        Files.createDirectories(idsRes);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Declaring each collected name as an id resource lets references such as @id/x resolve
        // even where no file in that set of resources declares it with @+id.
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.write(idsRes.resolve("ids.xml"), sb.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));

        List<String> extra = new ArrayList<>();
        for (Map.Entry<String, List<Path>> e : jarsByPackage.entrySet()) {
            // Package a.b gives "a/b/R", which usesOwnR searches for as "a/b/R$".
            if (usesOwnR(e.getValue(), e.getKey().replace('.', '/') + "/R")) extra.add(e.getKey());
        }
        // -f overwrites existing output, -m creates package folders under the -J directory, and
        // --auto-add-overlay accepts resources that exist only in the later -S folders.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        // The app's own src/main/res comes first; with several -S folders, aapt prefers the
        // earliest match.
        for (Path r : resDirs) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        cmd.addAll(List.of("-S", idsRes.getParent().toString(), "-I", FRAMEWORK, "-J", gen.toString(),
                "--extra-packages", String.join(":", extra), "-F", target.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's messages to the build log; waitFor blocks until aapt exits.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);
    }

    /** True when a class of these jars refers to the given R class (its name stands in the constant pool). */
    static boolean usesOwnR(List<Path> jars, String rClass) throws IOException {
        // The trailing '$' matches the nested classes that a class's constant pool names, such as
        // a/b/R$id or a/b/R$string.
        byte[] needle = (rClass + "$").getBytes(StandardCharsets.UTF_8);
        for (Path jar : jars) {
            try (ZipFile zip = new ZipFile(jar.toFile())) {
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    if (!e.getName().endsWith(".class")) continue;
                    try (InputStream in = zip.getInputStream(e)) {
                        // Reads each class entry whole and stops at the first match in any jar; an
                        // empty jar list gives false.
                        if (indexOf(in.readAllBytes(), needle) >= 0) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Brute-force search that returns the first index where needle occurs. A needle longer than
     * hay gives -1, and an empty needle gives 0.
     */
    static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Rewrites a library's res folder into what aapt 1 accepts, and collects every id it names. */
    static void fixResources(Path res, TreeSet<String> ids) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.collect(Collectors.toList());
        }
        Map<String, String> macros = new LinkedHashMap<>();
        for (Path dir : dirs) {
            // Folders whose name contains -v3 followed by a digit, such as values-v31, are deleted
            // outright, and their contents are neither rewritten nor scanned for ids.
            if (dir.getFileName().toString().matches(".*-v3\\d.*")) {
                deleteTree(dir);
                continue;
            }
            // Macros are collected only from values* folders, but they are expanded in every
            // folder in the second pass.
            if (!dir.getFileName().toString().startsWith("values")) continue;
            for (Path f : xmlFiles(dir)) {
                // A macro body may not contain '<'; a later definition with the same name replaces
                // an earlier one.
                Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(read(f));
                while (m.find()) macros.put(m.group(1), m.group(2));
            }
        }
        // A second pass is needed because a file may use a macro defined in a values folder listed
        // after it.
        for (Path dir : dirs) {
            // Skips plain files directly under res and the folders deleted in the first pass,
            // which dirs still lists.
            if (!Files.isDirectory(dir)) continue;
            for (Path f : xmlFiles(dir)) {
                String x = read(f);
                for (Map.Entry<String, String> e : macros.entrySet()) x = x.replace("@macro/" + e.getKey(), e.getValue());
                // Removes the macro definitions, together with their leading whitespace, after
                // they have been expanded.
                x = x.replaceAll("\\s*<macro name=\"[^\"]+\">[^<]*</macro>", "");
                // For example, <id name="x"/> becomes <item type="id" name="x"/>.
                x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // Only percentage dimens change, for example <dimen name="w">50%</dimen> becomes a
                // fraction item; plain dimens stay as they are.
                x = x.replaceAll("<dimen name=\"([^\"]+)\">(-?[0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                x = fixStyleables(x);
                // Ids are gathered after the rewrite from every XML file, layouts included.
                Matcher m = ID_REF.matcher(x);
                while (m.find()) ids.add(m.group(1));
                // Overwrites the unpacked copy under the target folder; the .aar itself stays
                // untouched.
                Files.write(f, x.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Within each declare-styleable block, keeps the first attr of each name and drops the
     * repeats. It turns android:lStar into a local float attr named android_lStar and strips the
     * format from other android: attrs. For example, <attr name="android:color" format="color"/>
     * becomes <attr name="android:color"/>.
     */
    static String fixStyleables(String x) {
        Matcher m = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(x);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String block = m.group();
            TreeSet<String> seen = new TreeSet<>();
            // Matches an attr that is either self-closing or has a body (enum or flag values). It
            // takes leading whitespace with it, so a dropped duplicate leaves no blank line
            // behind.
            Matcher a = Pattern.compile("(?s)\\s*<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)").matcher(block);
            StringBuilder b = new StringBuilder();
            while (a.find()) {
                String attr = a.group(), name = a.group(1);
                // seen is per block, so the same attr may still appear once in each styleable.
                if (!seen.add(name)) attr = "";
                else if (name.equals("android:lStar")) attr = attr.replace("android:lStar\"", "android_lStar\" format=\"float\"");
                else if (name.startsWith("android:")) attr = attr.replaceAll("\\s+format=\"[^\"]*\"", "");
                // quoteReplacement makes any '$' or '\' in the XML be copied literally instead of
                // being read as group references.
                a.appendReplacement(b, Matcher.quoteReplacement(attr));
            }
            a.appendTail(b);
            m.appendReplacement(out, Matcher.quoteReplacement(b.toString()));
        }
        // Text outside declare-styleable blocks is copied through unchanged.
        m.appendTail(out);
        return out.toString();
    }

    /**
     * Not recursive: only the XML files directly in dir.
     */
    static List<Path> xmlFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
    }

    static String read(Path f) throws IOException {
        return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Skips entries that would land outside dir after normalization. Directory entries
                // are skipped too, because each file creates its own parent folders.
                if (!out.startsWith(dir) || e.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                // Copies only the current entry's bytes, replacing any file already at that path.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        // A missing folder is a no-op, so a first run with no target content works.
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts children before their parents, so each directory is empty by
            // the time it is deleted.
            for (Path p : s.sorted(java.util.Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
