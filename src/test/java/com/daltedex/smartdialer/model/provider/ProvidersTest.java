package com.daltedex.smartdialer.model.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.daltedex.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The providers declared in the manifest, reached through the content resolver. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private String valueOf(Uri uri, String column, String id) {
        try (Cursor c = resolver.query(uri, new String[] {column}, "_id=?", new String[] {id}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void callerIdCachesInsertQueryUpdateAndDeleteInTheirOwnDatabases() {
        Uri cache = CallerIdDetailProvider.CONTENT_URI;
        Uri online = CallerIdDetailExProvider.CONTENT_URI;
        ContentValues v = new ContentValues();
        v.put("_id", "+8613912345678");
        v.put("name", "快递");
        resolver.insert(cache, v);
        ContentValues ex = new ContentValues();
        ex.put("_id", "+8613912345678");
        ex.put("grade", "4.5");
        resolver.insert(online, ex);
        assertEquals("快递", valueOf(cache, "name", "+8613912345678"));
        assertEquals("4.5", valueOf(online, "grade", "+8613912345678"));

        ContentValues rename = new ContentValues();
        rename.put("name", "顺丰");
        assertEquals(1, resolver.update(cache, rename, "_id=?", new String[] {"+8613912345678"}));
        assertEquals("顺丰", valueOf(cache, "name", "+8613912345678"));

        assertEquals(1, resolver.delete(cache, "_id=?", new String[] {"+8613912345678"}));
        assertNull(valueOf(cache, "name", "+8613912345678"));
        assertEquals("4.5", valueOf(online, "grade", "+8613912345678"));
    }

    @Test
    public void webFileProviderServesOnlyTheWebPagesFolder() throws IOException {
        File root = FileUtil.getInternalDir(RuntimeEnvironment.getApplication(), "CTassets/yellowpage/webpages_online");
        try (FileOutputStream out = new FileOutputStream(new File(root, "index.html"))) {
            out.write("<html>yp</html>".getBytes(StandardCharsets.UTF_8));
        }
        try (FileOutputStream out = new FileOutputStream(new File(root.getParentFile(), "secret.txt"))) {
            out.write("secret".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = resolver.openInputStream(Uri.parse("content://local.file.provider_online/index.html"))) {
            byte[] b = new byte[64];
            assertEquals("<html>yp</html>", new String(b, 0, in.read(b), StandardCharsets.UTF_8));
        }
        assertNull(resolver.openInputStream(Uri.parse("content://local.file.provider_online/../secret.txt")));
    }
}
