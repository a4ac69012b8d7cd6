package filestore;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioLog;

import java.io.File;

public class FileStore implements FileDirectoryProvider {
    private static final String TAG = "FileStore";

    @NonNull
    private final Context context;


    /**
     * Instantiates a new File store.
     *
     * @param context the context
     */
    public FileStore(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Returns the file directory in internal storage.
     *
     * @return internal storage file directory
     */
    @Override
    @Nullable
    public File getFileDirectory() {
        // Callers must handle null here.
        return ensureDirectory(context.getFilesDir());
    }

    /**
     * Returns the directory only if it already exists or mkdirs creates it with any missing
     * parents; a null input or failed creation gives null.
     */
    private File ensureDirectory(@Nullable File file) {
        if (file != null) {
            if (file.exists() || file.mkdirs()) {
                return file;
            }
            CynoVioLog.w(TAG, "Couldn't create file.");
        } else {
            CynoVioLog.d(TAG, "Null file.");
        }

        return null;
    }
}
