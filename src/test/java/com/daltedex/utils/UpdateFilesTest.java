package com.daltedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The steps an updater takes with a downloaded package: a folder on the SD card, unzip, read JSON. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFilesTest {
    private static File zip(File file, String... namesAndTexts) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            out.putNextEntry(new ZipEntry(namesAndTexts[i]));
            out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        return file;
    }

    @Test
    public void packageIsUnzippedOnTheSdCardAndItsJsonRead() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = SDCardUtil.getCustomDir("yellowpage");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DalteDex/yellowpage"), dir);
        assertTrue(dir.isDirectory());

        File pkg = zip(new File(dir, "city.zip"), "data/index.json", "{\"version\":3}", "bad.json", "[1]");
        assertTrue(ZipCompressor.extract(pkg, dir));
        assertEquals(3, JsonFileUtil.readJsonFile(new File(dir, "data/index.json")).getInt("version"));
        assertNull(JsonFileUtil.readJsonFile(new File(dir, "bad.json")));
        assertNull(JsonFileUtil.readJsonFile(new File(dir, "missing.json")));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(SDCardUtil.getCustomDir("yellowpage"));
    }

    @Test
    public void entriesLeadingOutOfTheTargetAreSkipped() throws Exception {
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        File target = new File(root, "unzip");
        target.mkdirs();
        File pkg = zip(new File(root, "evil.zip"), "../escaped.txt", "x", "kept.txt", "y");
        assertFalse(ZipCompressor.extract(pkg, target));
        assertFalse(new File(root, "escaped.txt").exists());
        assertTrue(new File(target, "kept.txt").exists());
        assertFalse(ZipCompressor.extract(pkg, new File(root, "no_such_dir")));
    }
}
