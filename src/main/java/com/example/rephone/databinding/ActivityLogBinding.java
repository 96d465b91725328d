/*
 * Holds typed references to the back button, export button and list view of the activity_log
 * layout, so callers skip repeated lookups. Callers get an instance from inflate, which builds the
 * layout and hands its root to bind, or call bind directly on a tree that is already inflated.
 * bind resolves every required child and throws as soon as one is absent.
 */
package com.example.rephone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.rephone.R;

public final class ActivityLogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnBack;

    @NonNull
    public final Button btnExportLog;

    @NonNull
    public final ListView lvLog;

    private ActivityLogBinding(@NonNull LinearLayout rootView, @NonNull Button btnBack,
            @NonNull Button btnExportLog, @NonNull ListView lvLog) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnExportLog = btnExportLog;
        this.lvLog = lvLog;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent without attaching lets it supply layout parameters for the root;
        // attaching separately means the root, not the parent, is always what gets bound.
        View root = inflater.inflate(R.layout.activity_log, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLogBinding bind(@NonNull View rootView) {
        int id;
        // Each check stores its ID in id before the search, so breaking out leaves id naming the
        // first missing view; if only the export button is absent, the message names
        // com.example.rephone:id/btn_export_log.
        missingId: {
            id = R.id.btn_back;
            Button btnBack = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btn_export_log;
            Button btnExportLog = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnExportLog == null) {
                break missingId;
            }

            id = R.id.lv_log;
            ListView lvLog = (ListView) ViewBindings.findChildViewById(rootView, id);
            if (lvLog == null) {
                break missingId;
            }

            return new ActivityLogBinding((LinearLayout) rootView, btnBack, btnExportLog, lvLog);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
