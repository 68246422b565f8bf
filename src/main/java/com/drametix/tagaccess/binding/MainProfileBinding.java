/*
 * Collects typed references to the 29 named views of the fragment_main_profile layout so callers
 * can reach them without repeated lookups. Instances come only from bind, which searches the
 * hierarchy once per id in a fixed order and hands every found view to the private constructor.
 * inflate first builds that hierarchy from the layout resource and then delegates to bind. If any
 * id is absent, bind throws a NullPointerException naming that id, so a returned binding never
 * holds a null field. The binding keeps no state beyond these final references and needs no call
 * order after creation.
 */
package com.drametix.tagaccess.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drametix.tagaccess.R;

/**
 * Binding for the fragment_main_profile layout that provides direct references to its views.
 * <p>
 * Use {@link #inflate} or {@link #bind} to obtain an instance.
 */
public final class MainProfileBinding {
    /**
     * Every public field is final and set once in the constructor. The set is 9 Spinners, 7
     * TextViews, 7 LinearLayouts, 4 Buttons and 2 Switches, and each field matches the id of the
     * same name written in snake case.
     */
    @NonNull
    public final TextView actionSelectedProfile;
    @NonNull
    public final Spinner algorithm;
    @NonNull
    public final Spinner blf;
    @NonNull
    public final Button btnAdd;
    @NonNull
    public final Button btnCancel;
    @NonNull
    public final Button btnConfirm;
    @NonNull
    public final Button btnRemove;
    @NonNull
    public final Spinner encoding;
    @NonNull
    public final TextView idleTime;
    @NonNull
    public final TextView inventoryTime;
    @NonNull
    public final LinearLayout layoutBlf;
    @NonNull
    public final LinearLayout layoutConfirm;
    @NonNull
    public final LinearLayout layoutEdit;
    @NonNull
    public final LinearLayout layoutEncoding;
    @NonNull
    public final LinearLayout layoutFastMode;
    @NonNull
    public final LinearLayout layoutModuleProfile;
    @NonNull
    public final LinearLayout layoutTari;
    @NonNull
    public final TextView maxQ;
    @NonNull
    public final TextView minQ;
    @NonNull
    public final Spinner module;
    @NonNull
    public final Spinner moduleProfile;
    @NonNull
    public final Spinner power;
    @NonNull
    public final TextView profileName;
    @NonNull
    public final Spinner session;
    @NonNull
    public final TextView startQ;
    @NonNull
    public final Switch swFastMode;
    @NonNull
    public final Switch swToggleTarget;
    @NonNull
    public final Spinner target;
    @NonNull
    public final Spinner tari;
    /**
     * The root is private and read only through getRoot. Its LinearLayout type comes from the cast
     * in bind, so the layout's top-level view must be a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The constructor is private so that every instance passes through bind's null checks. Many
     * parameters share a type, so swapping two Spinners or two TextViews in the call from bind
     * would still compile but wire the wrong view to a field; the argument order must follow this
     * list.
     */
    private MainProfileBinding(@NonNull LinearLayout rootView, @NonNull TextView actionSelectedProfile,
            @NonNull Spinner algorithm, @NonNull Spinner blf, @NonNull Button btnAdd, @NonNull Button btnCancel,
            @NonNull Button btnConfirm, @NonNull Button btnRemove, @NonNull Spinner encoding,
            @NonNull TextView idleTime, @NonNull TextView inventoryTime, @NonNull LinearLayout layoutBlf,
            @NonNull LinearLayout layoutConfirm, @NonNull LinearLayout layoutEdit,
            @NonNull LinearLayout layoutEncoding, @NonNull LinearLayout layoutFastMode,
            @NonNull LinearLayout layoutModuleProfile, @NonNull LinearLayout layoutTari, @NonNull TextView maxQ,
            @NonNull TextView minQ, @NonNull Spinner module, @NonNull Spinner moduleProfile,
            @NonNull Spinner power, @NonNull TextView profileName, @NonNull Spinner session,
            @NonNull TextView startQ, @NonNull Switch swFastMode, @NonNull Switch swToggleTarget,
            @NonNull Spinner target, @NonNull Spinner tari) {
        this.rootView = rootView;
        this.actionSelectedProfile = actionSelectedProfile;
        this.algorithm = algorithm;
        this.blf = blf;
        this.btnAdd = btnAdd;
        this.btnCancel = btnCancel;
        this.btnConfirm = btnConfirm;
        this.btnRemove = btnRemove;
        this.encoding = encoding;
        this.idleTime = idleTime;
        this.inventoryTime = inventoryTime;
        this.layoutBlf = layoutBlf;
        this.layoutConfirm = layoutConfirm;
        this.layoutEdit = layoutEdit;
        this.layoutEncoding = layoutEncoding;
        this.layoutFastMode = layoutFastMode;
        this.layoutModuleProfile = layoutModuleProfile;
        this.layoutTari = layoutTari;
        this.maxQ = maxQ;
        this.minQ = minQ;
        this.module = module;
        this.moduleProfile = moduleProfile;
        this.power = power;
        this.profileName = profileName;
        this.session = session;
        this.startQ = startQ;
        this.swFastMode = swFastMode;
        this.swToggleTarget = swToggleTarget;
        this.target = target;
        this.tari = tari;
    }

    /**
     * Returns the very view that was passed to bind, cast to LinearLayout. For an instance from
     * inflate, this is the freshly inflated top-level view.
     */
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Always inflates with attachToParent false, because LayoutInflater returns the parent rather
     * than the new view when it attaches, and bind needs the layout's own root. The parent is
     * still passed so that the root's layout parameters are generated from it.
     */
    @NonNull
    public static MainProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_main_profile, parent, false);
        // A true flag requires a non-null parent; with a null parent, the addView call throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so a missing id throws while the inflated view is already
        // inside parent.
        return bind(root);
    }

    /**
     * Accepts any view whose hierarchy contains all 29 ids and whose own class is LinearLayout.
     * rootView itself is searched too, because findViewById checks the view before its
     * descendants.
     */
    @NonNull
    public static MainProfileBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // The labelled block is left either by the return at its end or by a break on the first
        // failed lookup. Only the break path reaches the code after the block, and id then still
        // holds the id that failed.
        missingId: {
            // Lookups run in alphabetical order of the ids, so when several views are missing only
            // the first is reported. For example, with both btn_cancel and tari absent the message
            // names btn_cancel, and once that is added the next bind reports tari.
            id = R.id.action_selected_profile;
            // The cast accepts the declared type or any subclass, such as a Button under a
            // TextView id. A view of an unrelated type throws ClassCastException here instead of
            // the named exception below.
            TextView actionSelectedProfile = (TextView) rootView.findViewById(id);
            if (actionSelectedProfile == null) {
                break missingId;
            }

            // Each Spinner lookup needs android.widget.Spinner or a subclass under that id in the
            // layout.
            id = R.id.algorithm;
            Spinner algorithm = (Spinner) rootView.findViewById(id);
            if (algorithm == null) {
                break missingId;
            }

            id = R.id.blf;
            Spinner blf = (Spinner) rootView.findViewById(id);
            if (blf == null) {
                break missingId;
            }

            id = R.id.btn_add;
            Button btnAdd = (Button) rootView.findViewById(id);
            if (btnAdd == null) {
                break missingId;
            }

            id = R.id.btn_cancel;
            Button btnCancel = (Button) rootView.findViewById(id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btn_confirm;
            Button btnConfirm = (Button) rootView.findViewById(id);
            if (btnConfirm == null) {
                break missingId;
            }

            id = R.id.btn_remove;
            Button btnRemove = (Button) rootView.findViewById(id);
            if (btnRemove == null) {
                break missingId;
            }

            id = R.id.encoding;
            Spinner encoding = (Spinner) rootView.findViewById(id);
            if (encoding == null) {
                break missingId;
            }

            id = R.id.idle_time;
            TextView idleTime = (TextView) rootView.findViewById(id);
            if (idleTime == null) {
                break missingId;
            }

            id = R.id.inventory_time;
            TextView inventoryTime = (TextView) rootView.findViewById(id);
            if (inventoryTime == null) {
                break missingId;
            }

            id = R.id.layout_blf;
            LinearLayout layoutBlf = (LinearLayout) rootView.findViewById(id);
            if (layoutBlf == null) {
                break missingId;
            }

            id = R.id.layout_confirm;
            LinearLayout layoutConfirm = (LinearLayout) rootView.findViewById(id);
            if (layoutConfirm == null) {
                break missingId;
            }

            id = R.id.layout_edit;
            LinearLayout layoutEdit = (LinearLayout) rootView.findViewById(id);
            if (layoutEdit == null) {
                break missingId;
            }

            id = R.id.layout_encoding;
            LinearLayout layoutEncoding = (LinearLayout) rootView.findViewById(id);
            if (layoutEncoding == null) {
                break missingId;
            }

            id = R.id.layout_fast_mode;
            LinearLayout layoutFastMode = (LinearLayout) rootView.findViewById(id);
            if (layoutFastMode == null) {
                break missingId;
            }

            id = R.id.layout_module_profile;
            LinearLayout layoutModuleProfile = (LinearLayout) rootView.findViewById(id);
            if (layoutModuleProfile == null) {
                break missingId;
            }

            id = R.id.layout_tari;
            LinearLayout layoutTari = (LinearLayout) rootView.findViewById(id);
            if (layoutTari == null) {
                break missingId;
            }

            id = R.id.max_q;
            TextView maxQ = (TextView) rootView.findViewById(id);
            if (maxQ == null) {
                break missingId;
            }

            id = R.id.min_q;
            TextView minQ = (TextView) rootView.findViewById(id);
            if (minQ == null) {
                break missingId;
            }

            id = R.id.module;
            Spinner module = (Spinner) rootView.findViewById(id);
            if (module == null) {
                break missingId;
            }

            id = R.id.module_profile;
            Spinner moduleProfile = (Spinner) rootView.findViewById(id);
            if (moduleProfile == null) {
                break missingId;
            }

            id = R.id.power;
            Spinner power = (Spinner) rootView.findViewById(id);
            if (power == null) {
                break missingId;
            }

            id = R.id.profile_name;
            TextView profileName = (TextView) rootView.findViewById(id);
            if (profileName == null) {
                break missingId;
            }

            id = R.id.session;
            Spinner session = (Spinner) rootView.findViewById(id);
            if (session == null) {
                break missingId;
            }

            id = R.id.start_q;
            TextView startQ = (TextView) rootView.findViewById(id);
            if (startQ == null) {
                break missingId;
            }

            // Both switches are cast to the platform android.widget.Switch, so the layout must use
            // that class or a subclass under these ids.
            id = R.id.sw_fast_mode;
            Switch swFastMode = (Switch) rootView.findViewById(id);
            if (swFastMode == null) {
                break missingId;
            }

            id = R.id.sw_toggle_target;
            Switch swToggleTarget = (Switch) rootView.findViewById(id);
            if (swToggleTarget == null) {
                break missingId;
            }

            id = R.id.target;
            Spinner target = (Spinner) rootView.findViewById(id);
            if (target == null) {
                break missingId;
            }

            id = R.id.tari;
            Spinner tari = (Spinner) rootView.findViewById(id);
            if (tari == null) {
                break missingId;
            }

            // Reached only after all 29 lookups return non-null. The root cast runs last, so a
            // hierarchy whose top view is not a LinearLayout passes every lookup and then throws
            // ClassCastException here.
            return new MainProfileBinding((LinearLayout) rootView, actionSelectedProfile, algorithm, blf, btnAdd,
                    btnCancel, btnConfirm, btnRemove, encoding, idleTime, inventoryTime, layoutBlf, layoutConfirm,
                    layoutEdit, layoutEncoding, layoutFastMode, layoutModuleProfile, layoutTari, maxQ, minQ, module,
                    moduleProfile, power, profileName, session, startQ, swFastMode, swToggleTarget, target, tari);
        }
        // getResourceName gives the id in package:type/entry form; it ends in id/tari when the
        // tari lookup was the one that failed.
        String missingId = rootView.getResources().getResourceName(id);
        // An unchecked NullPointerException is thrown, so callers are not forced to handle it. The
        // message is the fixed prefix followed by that resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
