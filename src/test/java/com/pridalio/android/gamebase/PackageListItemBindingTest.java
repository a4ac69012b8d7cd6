/*
 * Checks a generated view binding for a package-list row, and a file-store helper, under
 * Robolectric. The first test inflates the row alone and into a parent. It checks that the
 * binding's fields are the views with the matching IDs and that attachToParent decides whether the
 * root joins the parent. The second builds a root by hand with only the icon and expects bind to
 * throw a NullPointerException that ends with the absent view's ID name. The third deletes the
 * app's files directory and expects FileStore to return it and create it again.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nhn.android.oauth.R;
import com.nhn.android.oauth.databinding.PackageListItemBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import filestore.FileStore;

@RunWith(RobolectricTestRunner.class)
public class PackageListItemBindingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theLayoutIsInflatedAndItsViewsBound() {
        LayoutInflater inflater = LayoutInflater.from(context);
        PackageListItemBinding alone = PackageListItemBinding.inflate(inflater);
        assertSame(alone.packageIcon, alone.getRoot().findViewById(R.id.package_icon));
        assertSame(alone.packageName, alone.getRoot().findViewById(R.id.package_name));
        // Inflated without a parent, the root stands alone.
        assertNull(alone.getRoot().getParent());

        FrameLayout parent = new FrameLayout(context);
        PackageListItemBinding attached = PackageListItemBinding.inflate(inflater, parent, true);
        assertSame(parent, attached.getRoot().getParent());
        // With attachToParent false the new root is not added, so the parent keeps only the child
        // from the previous call.
        PackageListItemBinding.inflate(inflater, parent, false);
        assertEquals(1, parent.getChildCount());
    }

    @Test
    public void bindingARootWithoutTheNameFailsNamingIt() {
        LinearLayout root = new LinearLayout(context);
        ImageView icon = new ImageView(context);
        icon.setId(R.id.package_icon);
        root.addView(icon);
        // Only the icon exists, so binding fails at the name view.
        NullPointerException missing = assertThrows(NullPointerException.class, () -> PackageListItemBinding.bind(root));
        // The message doubles as the assertion text, so a mismatch shows what was thrown.
        assertTrue(missing.getMessage(), missing.getMessage().endsWith("id/package_name"));
    }

    @Test
    public void theFileStoreGivesTheFilesDirectoryCreatingItWhenMissing() {
        File files = context.getFilesDir();
        // File.delete returns false for a non-empty directory, so this holds only while the files
        // directory is empty.
        assertTrue(files.delete());
        File directory = new FileStore(context).getFileDirectory();
        // The same path comes back, and the next line checks that it was created again.
        assertEquals(files, directory);
        assertTrue(directory.isDirectory());
    }
}
