package filestore;

import androidx.annotation.Nullable;

import java.io.File;

/**
 * Gives the directory files are stored in.
 */
public interface FileDirectoryProvider {
    /**
     * Returns the directory, or null when it can't be had.
     */
    @Nullable
    File getFileDirectory();
}
