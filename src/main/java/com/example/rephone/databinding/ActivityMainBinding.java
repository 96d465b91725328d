/*
 * Holds typed references to the sixteen interactive views of the activity_main layout: seven
 * buttons, four text fields and five switches. Callers get an instance from inflate, which builds
 * the layout and passes its root to bind, or call bind on a tree that is already inflated. bind
 * looks up each view in a fixed order and builds the object only when all of them are found. The
 * first absent one raises a NullPointerException naming its resource ID. After that, the fields
 * never change, and they are never null because the constructor is reachable only through bind.
 */
package com.example.rephone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.rephone.R;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * Root of the layout; bind casts the given view to ScrollView, so a root of any other type
     * throws ClassCastException.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Buttons come first, then the EditText fields and then the Switch fields; the constructor
     * parameters and the lookups in bind keep this same order.
     */
    @NonNull
    public final Button btnAddArea;

    @NonNull
    public final Button btnAddPhone;

    @NonNull
    public final Button btnAddProvince;

    @NonNull
    public final Button btnCheckRole;

    @NonNull
    public final Button btnClearProvince;

    @NonNull
    public final Button btnOpenLog;

    @NonNull
    public final Button btnResetRole;

    @NonNull
    public final EditText etAreaCode;

    @NonNull
    public final EditText etBlackPhone;

    @NonNull
    public final EditText etBlockProvince;

    @NonNull
    public final EditText etSpamThreshold;

    @NonNull
    public final Switch swAreaWhiteMode;

    @NonNull
    public final Switch swBlockStrangeMobile;

    @NonNull
    public final Switch swContactWhite;

    @NonNull
    public final Switch swEnableSpamCheck;

    @NonNull
    public final Switch swMainSwitch;

    private ActivityMainBinding(@NonNull ScrollView rootView, @NonNull Button btnAddArea,
            @NonNull Button btnAddPhone, @NonNull Button btnAddProvince,
            @NonNull Button btnCheckRole, @NonNull Button btnClearProvince,
            @NonNull Button btnOpenLog, @NonNull Button btnResetRole,
            @NonNull EditText etAreaCode, @NonNull EditText etBlackPhone,
            @NonNull EditText etBlockProvince, @NonNull EditText etSpamThreshold,
            @NonNull Switch swAreaWhiteMode, @NonNull Switch swBlockStrangeMobile,
            @NonNull Switch swContactWhite, @NonNull Switch swEnableSpamCheck,
            @NonNull Switch swMainSwitch) {
        this.rootView = rootView;
        this.btnAddArea = btnAddArea;
        this.btnAddPhone = btnAddPhone;
        this.btnAddProvince = btnAddProvince;
        this.btnCheckRole = btnCheckRole;
        this.btnClearProvince = btnClearProvince;
        this.btnOpenLog = btnOpenLog;
        this.btnResetRole = btnResetRole;
        this.etAreaCode = etAreaCode;
        this.etBlackPhone = etBlackPhone;
        this.etBlockProvince = etBlockProvince;
        this.etSpamThreshold = etSpamThreshold;
        this.swAreaWhiteMode = swAreaWhiteMode;
        this.swBlockStrangeMobile = swBlockStrangeMobile;
        this.swContactWhite = swContactWhite;
        this.swEnableSpamCheck = swEnableSpamCheck;
        this.swMainSwitch = swMainSwitch;
    }

    /**
     * Narrows the View return type of ViewBinding to ScrollView, so callers can use scroll methods
     * without a cast.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attachment, leaving the caller to place the returned
        // root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but never attaching here lets the parent supply layout
        // parameters; attaching afterwards keeps root, not the parent, as the view handed to bind.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its ID in id before the search, so a break leaves id naming the first
        // absent view. For example, if the buttons are all present but et_area_code is not, the
        // eighth step breaks, and the message names com.example.rephone:id/et_area_code. Views
        // checked after that one are never looked up.
        missingId: {
            id = R.id.btn_add_area;
            // The cast assumes the view under this ID is a Button; a view of another type throws
            // ClassCastException instead of the missing-view exception.
            Button btnAddArea = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnAddArea == null) {
                break missingId;
            }

            id = R.id.btn_add_phone;
            Button btnAddPhone = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnAddPhone == null) {
                break missingId;
            }

            id = R.id.btn_add_province;
            Button btnAddProvince = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnAddProvince == null) {
                break missingId;
            }

            id = R.id.btn_check_role;
            Button btnCheckRole = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnCheckRole == null) {
                break missingId;
            }

            id = R.id.btn_clear_province;
            Button btnClearProvince = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnClearProvince == null) {
                break missingId;
            }

            id = R.id.btn_open_log;
            Button btnOpenLog = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnOpenLog == null) {
                break missingId;
            }

            id = R.id.btn_reset_role;
            Button btnResetRole = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnResetRole == null) {
                break missingId;
            }

            // The order of these steps matters only when several views are absent, because just
            // the first one is reported.
            id = R.id.et_area_code;
            EditText etAreaCode = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (etAreaCode == null) {
                break missingId;
            }

            id = R.id.et_black_phone;
            EditText etBlackPhone = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (etBlackPhone == null) {
                break missingId;
            }

            id = R.id.et_block_province;
            EditText etBlockProvince = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (etBlockProvince == null) {
                break missingId;
            }

            id = R.id.et_spam_threshold;
            EditText etSpamThreshold = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (etSpamThreshold == null) {
                break missingId;
            }

            // Switch lookups come last, so a layout that lacks both a switch and a button reports
            // the button.
            id = R.id.sw_area_white_mode;
            Switch swAreaWhiteMode = (Switch) ViewBindings.findChildViewById(rootView, id);
            if (swAreaWhiteMode == null) {
                break missingId;
            }

            id = R.id.sw_block_strange_mobile;
            Switch swBlockStrangeMobile = (Switch) ViewBindings.findChildViewById(rootView, id);
            if (swBlockStrangeMobile == null) {
                break missingId;
            }

            id = R.id.sw_contact_white;
            Switch swContactWhite = (Switch) ViewBindings.findChildViewById(rootView, id);
            if (swContactWhite == null) {
                break missingId;
            }

            id = R.id.sw_enable_spam_check;
            Switch swEnableSpamCheck = (Switch) ViewBindings.findChildViewById(rootView, id);
            if (swEnableSpamCheck == null) {
                break missingId;
            }

            id = R.id.sw_main_switch;
            Switch swMainSwitch = (Switch) ViewBindings.findChildViewById(rootView, id);
            if (swMainSwitch == null) {
                break missingId;
            }

            // Reached only after all sixteen lookups succeed. The root is cast here, after its
            // children were found, so a complete layout under a wrong root type fails with
            // ClassCastException.
            return new ActivityMainBinding((ScrollView) rootView, btnAddArea, btnAddPhone,
                    btnAddProvince, btnCheckRole, btnClearProvince, btnOpenLog, btnResetRole,
                    etAreaCode, etBlackPhone, etBlockProvince, etSpamThreshold, swAreaWhiteMode,
                    swBlockStrangeMobile, swContactWhite, swEnableSpamCheck, swMainSwitch);
        }
        // getResourceName turns the stored integer into package:type/entry form; it throws
        // Resources.NotFoundException if the ID has no name in these resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
