/*
 * Rewrites each .aar and .jar in the input directory using Jetifier's default config, writing
 * results under the same names into the output directory, then copies every result into each
 * further directory argument.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.*;
import java.io.File; import java.nio.file.*; import java.util.*;
public class Jetify {  // IN_DIR OUT_DIR [COPY_DIR...]
  public static void main(String[] a) throws Exception {
    File in = new File(a[0]), out = new File(a[1]);
    File[] libs = in.listFiles((d, n) -> n.endsWith(".aar") || n.endsWith(".jar"));
    // listFiles gives null when the input path is not a readable directory, so both that and an
    // empty match stop the run.
    if (libs == null || libs.length == 0) throw new IllegalStateException("nothing to jetify in " + in);
    out.mkdirs();
    Set<FileMapping> maps = new LinkedHashSet<>();
    for (File f : libs) maps.add(new FileMapping(f, new File(out, f.getName())));
    Processor p = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
        false, false, false /*useFallbackIfTypeIsMissing: strict*/, false, false, null,
        TimestampsPolicy.Companion.getKEEP_PREVIOUS());
    // Passing unmodified libraries through means every input appears in the output directory,
    // which the copy loop below depends on.
    TransformationResult r = p.transform2(maps, true /*copyUnmodifiedLibsAlso*/, false);
    System.out.println("jetify: " + libs.length + " libraries, " + r.getNumberOfLibsModified() + " rewritten");
    for (File f : libs) for (int i = 2; i < a.length; i++) { new File(a[i]).mkdirs();
      // REPLACE_EXISTING lets reruns overwrite earlier copies.
      Files.copy(new File(out, f.getName()).toPath(), new File(a[i], f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING); }
  }
}
