/*
 * Binds the views of the package_list_item layout: inflate builds the layout, bind finds the icon
 * and name children by id, and the result keeps the root LinearLayout with both children for
 * direct use. A missing child stops binding with an exception that names its resource id.
 */
package com.nhn.android.oauth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.nhn.android.oauth.R;

public final class PackageListItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView packageIcon;
    @NonNull
    public final TextView packageName;

    @NonNull
    @Override // androidx.viewbinding.ViewBinding
    public final LinearLayout getRoot() {
        return this.rootView;
    }

    private PackageListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView packageIcon, @NonNull TextView packageName) {
        this.rootView = rootView;
        this.packageIcon = packageIcon;
        this.packageName = packageName;
    }

    @NonNull
    public static PackageListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PackageListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // The layout is always inflated unattached and added by hand below, so a null parent with
        // attachToRoot true throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.package_list_item, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PackageListItemBinding bind(@NonNull View rootView) {
        int id = R.id.package_icon;
        ImageView packageIcon = ViewBindings.findChildViewById(rootView, id);
        if (packageIcon != null) {
            int id2 = R.id.package_name;
            TextView packageName = ViewBindings.findChildViewById(rootView, id2);
            if (packageName != null) {
                // The root is cast to LinearLayout, so when both children exist any other root
                // type throws ClassCastException.
                return new PackageListItemBinding((LinearLayout) rootView, packageIcon, packageName);
            }
            // id tracks the lookup that failed: if the icon is found but the name is not, id
            // becomes package_name and the message names that id.
            id = id2;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
