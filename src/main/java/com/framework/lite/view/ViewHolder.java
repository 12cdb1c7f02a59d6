/*
 * Finds each row child once and keeps it in a SparseArray stored in the row's tag under
 * view_holder_tag, so recycled rows skip findViewById on later binds.
 */
package com.framework.lite.view;

import android.util.SparseArray;
import android.view.View;

import protect.privacy.security.app.lock.antivirus.R;

/**
 * Caches a list row's child views in the row's tag.
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        SparseArray<View> views = (SparseArray<View>) convertView.getTag(R.id.view_holder_tag);
        if (views == null) {
            views = new SparseArray<>();
            convertView.setTag(R.id.view_holder_tag, views);
        }
        View child = views.get(id);
        if (child == null) {
            // An id not found stores null, and because of the null check above it is searched
            // again on every call.
            child = convertView.findViewById(id);
            views.put(id, child);
        }
        // Unchecked cast: asking for the wrong view type fails at the caller's assignment.
        return (T) child;
    }
}
