// Stand-in for androidx.viewbinding:viewbinding (not served): the ViewBinding interface, root view only.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A type which binds the views in a layout XML to fields.
 */
public interface ViewBinding {
    /**
     * Returns the outermost view in the associated layout.
     */
    @NonNull
    View getRoot();
}
