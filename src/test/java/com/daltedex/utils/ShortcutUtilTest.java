package com.daltedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShortcutUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A launcher's favorites table holding one shortcut titled "Life". */
    public static class Favorites extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] args, String o) {
            MatrixCursor c = new MatrixCursor(p);
            if ("Life".equals(args[0])) c.addRow(new Object[] {"Life", null});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void addsAndRemovesShortcutsButNotOneTheLauncherHolds() {
        Intent target = new Intent("com.daltedex.OPEN");
        ShortcutUtil.createShortcut(app, target, "Yellow pages", null);
        ShortcutUtil.deleteShortcut(app, target, "Yellow pages");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
        assertEquals("Yellow pages", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertTrue(target.filterEquals((Intent) sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)));
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(1).getAction());

        Robolectric.setupContentProvider(Favorites.class, "com.android.launcher3.settings");
        ShortcutUtil.createShortcut(app, target, "Life", null);
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }
}
