/*
 * Checks the patch staging in LnPatch and LnPatchContext against real files in the app's
 * directories. With no patch installed, the context reports the app's own package name and code
 * path, an empty version and no patch. load names a staged patch from its "lnpatch.info" entry and
 * leaves a patch untouched when that entry is missing or its version contains "..". clean keeps
 * the base and the newest three versioned APKs, and clear keeps only the base.
 */
package com.valrovan.fix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Install without a patch falls back to the app itself; load stages, clean keeps three, clear wipes. */
@RunWith(RobolectricTestRunner.class)
public class LnPatchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a zip in the cache dir with an optional "lnpatch.info" entry holding info as UTF-8,
     * plus an empty "classes.dex"; passing null for info leaves the info entry out.
     */
    private File patchApk(String name, String info) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f))) {
            if (info != null) {
                zos.putNextEntry(new ZipEntry("lnpatch.info"));
                zos.write(info.getBytes("UTF-8"));
                zos.closeEntry();
            }
            zos.putNextEntry(new ZipEntry("classes.dex"));
            zos.closeEntry();
        }
        return f;
    }

    @Test
    public void installWithoutPatchUsesTheApp() {
        LnPatch.install(app);
        assertEquals(app.getPackageName(), LnPatchContext.getPackageName(app));
        assertEquals("", LnPatchContext.getVersion());
        assertFalse(LnPatchContext.hasPatch());
        assertEquals(app.getPackageCodePath(), LnPatchContext.getCodePath(app));
    }

    @Test
    public void loadStagesByInfoAndRefusesBadPatches() throws Exception {
        File dir = LnPatchContext.getPatchDir(app);
        // The info "1.0.0-2\n" must give the staged name "lnpatch-1.0.0-2.apk", so the trailing
        // newline is dropped, and the source file must be gone, so load moves it rather than
        // copying it.
        File good = patchApk("p.apk", "1.0.0-2\n");
        LnPatch.load(app, good, false);
        assertTrue(new File(dir, "lnpatch-1.0.0-2.apk").exists());
        assertFalse(good.exists());

        // Without "lnpatch.info" the file stays where it was, so nothing was staged.
        File noInfo = patchApk("n.apk", null);
        LnPatch.load(app, noInfo, false);
        assertTrue(noInfo.exists());

        // A version with ".." segments must be refused: the source stays in place and no
        // "escaped.apk" appears outside the patch dir.
        File escaping = patchApk("e.apk", "x/../../../escaped");
        LnPatch.load(app, escaping, false);
        assertTrue(escaping.exists());
        assertFalse(new File(app.getFilesDir().getParentFile(), "escaped.apk").exists());
    }

    @Test
    public void cleanKeepsNewestThreeAndClearKeepsBase() throws Exception {
        File dir = LnPatchContext.getPatchDir(app);
        // Six files are created: the base, the 1.0.0-1 APK and its .dex, and the APKs for versions
        // 2, 3 and 4; after clean only the base and the three newest APKs may remain.
        for (String n : new String[]{"base.apk", "1.0.0-1.apk", "1.0.0-1.dex", "1.0.0-2.apk", "1.0.0-3.apk", "1.0.0-4.apk"}) {
            new File(dir, "lnpatch-" + n).createNewFile();
        }
        LnPatch.clean(app, false);
        String[] left = dir.list();
        // File.list gives no set order, so the names are sorted before they are compared.
        Arrays.sort(left);
        assertEquals("[lnpatch-1.0.0-2.apk, lnpatch-1.0.0-3.apk, lnpatch-1.0.0-4.apk, lnpatch-base.apk]", Arrays.toString(left));

        // clear removes every versioned file and keeps "lnpatch-base.apk".
        LnPatch.clear(app, false);
        assertEquals("[lnpatch-base.apk]", Arrays.toString(dir.list()));
    }
}
