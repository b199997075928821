/*
 * Turns the AAR libraries and the program manifests into compiled classes, resource packages and R
 * sources, using aapt for the Android steps. main unpacks both AAR folders before the aapt loop,
 * because unpack fills the shared resDirs list and packages set that every aapt command reads.
 * manifestPackage reads the package of both AAR manifests and program manifests, and explode
 * copies each nested jar from an AAR into a classes folder.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin) at generate-sources, JDK only:
 * 1. unpacks every AAR that maven-dependency-plugin copied: its classes.jar and libs/*.jar into target/classes
 *    (the test-only AARs into target/test-classes), its res/ and manifest kept under target/aar/;
 * 2. runs aapt once per program manifest (src/&lt;program&gt;/AndroidManifest.xml): the first run writes every R class
 *    into target/generated-sources/r, each run writes target/&lt;program&gt;-resources.ap_.
 * Usage: java tools/AndroidRes.java &lt;basedir&gt; &lt;target&gt; &lt;framework-res.apk&gt;
 */
public class AndroidRes {
    /** The R packages the code imports, beside the manifests' own and the AARs'. */
    static final String[] R_PACKAGES = {"com.dy.aikexue", "com.dy.aikexue.src", "com.dy.aikexue.csdk",
            "com.example.zhlib", "com.dy.kuxiao", "com.dy.rcpsdk", "com.dy.sdk", "com.dy.ssosdk", "com.dy.imsa",
            "com.dy.ebssdk"};
    /**
     * Order matters: only the program at index 0 gets the aapt run that writes the R sources.
     */
    static final String[] PROGRAMS = {"aikexue", "kuxiao"};

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        String framework = args[2];
        List<Path> resDirs = new ArrayList<>();
        // LinkedHashSet keeps insertion order and drops duplicates, so a package named both here
        // and in an AAR manifest appears once in --extra-packages.
        Set<String> packages = new LinkedHashSet<>(Arrays.asList(R_PACKAGES));
        unpack(target.resolve("aar-files"), target.resolve("classes"), target.resolve("aar"), resDirs, packages);
        // Null list and set: test AARs add no resource folders and no R packages, and their
        // classes go only to test-classes.
        unpack(target.resolve("aar-test-files"), target.resolve("test-classes"), target.resolve("aar-test"), null, null);

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        for (int i = 0; i < PROGRAMS.length; i++) {
            Path manifest = base.resolve("src/" + PROGRAMS[i] + "/AndroidManifest.xml");
            // A manifest without a package attribute throws here and stops the build.
            String own = manifestPackage(manifest);
            List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "--auto-add-overlay",
                    "-M", manifest.toString(), "-I", framework,
                    "-F", target.resolve(PROGRAMS[i] + "-resources.ap_").toString()));
            // With -m, aapt writes the R class under package folders below -J for the manifest's
            // own package, and --extra-packages repeats it for each colon-joined name. For
            // example, if own is com.dy.aikexue, every other collected package is listed, but that
            // one is not.
            if (i == 0) {
                cmd.addAll(Arrays.asList("-m", "-J", rDir.toString()));
                String extra = packages.stream().filter(p -> !p.equals(own)).collect(Collectors.joining(":"));
                cmd.addAll(Arrays.asList("--extra-packages", extra));
            }
            // The src/main assets and res folders are shared by both programs, and each run is
            // given the same inputs apart from its manifest.
            Path assets = base.resolve("src/main/assets");
            if (Files.isDirectory(assets)) cmd.addAll(Arrays.asList("-A", assets.toString()));
            Path res = base.resolve("src/main/res");
            if (Files.isDirectory(res)) cmd.addAll(Arrays.asList("-S", res.toString()));
            // aapt gives the leftmost -S folder precedence, so src/main/res overrides AAR
            // resources of the same name, and AARs earlier in sorted order override later ones.
            for (Path r : resDirs) cmd.addAll(Arrays.asList("-S", r.toString()));
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            // A non-zero exit ends the build, and inheritIO sends aapt's own messages to the build
            // log.
            if (p.waitFor() != 0) throw new IllegalStateException("aapt failed for " + manifest);
        }
    }

    /** Unpacks each AAR of {@code from} (sorted by name, so the -S order is fixed). */
    static void unpack(Path from, Path classes, Path keep, List<Path> resDirs, Set<String> packages) throws IOException {
        // A missing folder is a no-op, for example when no test AARs were copied.
        if (!Files.isDirectory(from)) return;
        List<Path> aars;
        try (Stream<Path> s = Files.list(from)) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Files.createDirectories(classes);
        for (Path aar : aars) {
            // Each AAR keeps its res and manifest under keep/<name without .aar>.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = keep.resolve(name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Every AAR's jars land in the same classes folder, so a file present in two
                    // jars ends up as the copy written last.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) {
                            explode(in, classes);
                        }
                    } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml")) {
                        Path out = dir.resolve(n);
                        Files.createDirectories(out.getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
            // Only an AAR that held res entries adds a -S folder.
            if (resDirs != null && Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            if (packages != null && Files.exists(dir.resolve("AndroidManifest.xml"))) {
                packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
        }
    }

    /** Writes the classes and resources of a jar into {@code to}, leaving out its signatures and manifest. */
    static void explode(InputStream jar, Path to) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Signatures and the jar manifest are skipped, but META-INF/services entries are kept
            // so that service registrations stay on the classpath.
            if (e.isDirectory() || (n.startsWith("META-INF/") && !n.startsWith("META-INF/services/"))) continue;
            Path out = to.resolve(n);
            Files.createDirectories(out.getParent());
            // When copying from a ZipInputStream, Files.copy reads only to the end of the current
            // entry, so the loop can then move on to the next one.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // This takes the first package="..." in the file, with spaces allowed around the equals
        // sign, e.g. package = "com.dy.sdk" gives com.dy.sdk.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), "UTF-8"));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }
}
