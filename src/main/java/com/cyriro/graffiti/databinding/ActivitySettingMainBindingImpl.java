/*
 * Binds the main settings layout. mapBindings fills a 27-entry array from the root using the
 * static include and id tables, and the private constructor passes the typed views to the base
 * class. mDirtyFlags holds one bit per source of change. The activity setter and the toolbar
 * change callback set bits and request a rebind. executeBindings clears the bits and only forwards
 * the pass to the included toolbar binding. The toolbar is the one watched local field, which is
 * why the base constructor gets a count of 1.
 */
package com.cyriro.graffiti.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.cyriro.graffiti.BR;
import com.cyriro.graffiti.R;

/**
 * Implements the main settings screen binding; the layout binds no expressions, so every view is
 * found by id and the activity variable is kept for the layout but read by no view.
 */
public class ActivitySettingMainBindingImpl extends ActivitySettingMainBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 27 slots: 0 is the root, 1 is the toolbar include, 2 to 26 are id-only views.
        sIncludes = new ViewDataBinding.IncludedLayouts(27);
        // Declaring the include under slot 0 makes mapBindings store the toolbar's own binding
        // object in slot 1, not just its root view, and the constructor casts it to that binding
        // type.
        sIncludes.setIncludes(0, 
            new String[] {"layout_settings_toolbar"},
            new int[] {1},
            new int[] {R.layout.layout_settings_toolbar});
        // Each id is mapped to its array slot; for example, R.id.btn_account fills slot 2, which
        // the constructor casts to ImageView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_account, 2);
        sViewsWithIds.put(R.id.group_push_new_post_time, 3);
        sViewsWithIds.put(R.id.ib_new_post_time, 4);
        sViewsWithIds.put(R.id.sw_location_radius, 5);
        sViewsWithIds.put(R.id.sw_push_comment, 6);
        sViewsWithIds.put(R.id.sw_push_new_post, 7);
        sViewsWithIds.put(R.id.sw_push_reaction, 8);
        sViewsWithIds.put(R.id.tv_account, 9);
        sViewsWithIds.put(R.id.tv_app_version, 10);
        sViewsWithIds.put(R.id.tv_help, 11);
        sViewsWithIds.put(R.id.tv_location_radius, 12);
        sViewsWithIds.put(R.id.tv_location_radius_desc, 13);
        sViewsWithIds.put(R.id.tv_new_post_time, 14);
        sViewsWithIds.put(R.id.tv_push_comment, 15);
        sViewsWithIds.put(R.id.tv_push_new_post, 16);
        sViewsWithIds.put(R.id.tv_push_new_post_time_desc, 17);
        sViewsWithIds.put(R.id.tv_push_new_post_time_title, 18);
        sViewsWithIds.put(R.id.tv_push_reaction, 19);
        sViewsWithIds.put(R.id.tv_terms, 20);
        sViewsWithIds.put(R.id.tv_title_etc, 21);
        sViewsWithIds.put(R.id.tv_title_location_radius, 22);
        sViewsWithIds.put(R.id.tv_title_my_info, 23);
        sViewsWithIds.put(R.id.tv_title_push, 24);
        sViewsWithIds.put(R.id.v_location_radius_area, 25);
        sViewsWithIds.put(R.id.v_push_new_post_area, 26);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivitySettingMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private ActivitySettingMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order. The toolbar
        // from slot 1 comes fourth, after slots 2 to 4. A view whose type does not match its cast
        // fails here with ClassCastException.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[2]
            , (androidx.constraintlayout.widget.Group) bindings[3]
            , (android.widget.ImageButton) bindings[4]
            , (com.cyriro.graffiti.databinding.LayoutSettingsToolbarBinding) bindings[1]
            , (androidx.appcompat.widget.SwitchCompat) bindings[5]
            , (androidx.appcompat.widget.SwitchCompat) bindings[6]
            , (androidx.appcompat.widget.SwitchCompat) bindings[7]
            , (androidx.appcompat.widget.SwitchCompat) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.view.View) bindings[25]
            , (android.view.View) bindings[26]
            );
        // The root has no id and is reached through slot 0. Its tag is cleared, and setRootTag
        // then ties the root view to this binding.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first bind with everything marked dirty.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than ORed. 0x4 is the invalidate-all bit, and it replaces the
                // initializer's all-ones value.
                mDirtyFlags = 0x4L;
        }
        // The include keeps its own flags, so it must be invalidated separately.
        layoutToolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Still pending if the toolbar has work, even when this binding's own bits are clear.
        if (layoutToolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the activity id is known; any other id returns false, telling the caller the value
        // was not applied.
        if (BR.activity == variableId) {
            setActivity((com.cyriro.graffiti.view.activity.SettingMainActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable com.cyriro.graffiti.view.activity.SettingMainActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // executeBindings tests no bits, so setting 0x2 only forces a pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so the included toolbar binding observes the same lifecycle.
        layoutToolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the toolbar, is handled; other ids report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeLayoutToolbar((com.cyriro.graffiti.databinding.LayoutSettingsToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLayoutToolbar(com.cyriro.graffiti.databinding.LayoutSettingsToolbarBinding LayoutToolbar, int fieldId) {
        // Only a whole-binding change of the toolbar marks this binding dirty. A change to a
        // single property returns false and schedules nothing.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Cleared without being read, since no bit selects any work here.
            mDirtyFlags = 0;
        }
        // Nothing on this screen is bound to an expression; only the toolbar is bound.
        executeBindingsOn(layoutToolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): layoutToolbar
        flag 1 (0x2L): activity
        flag 2 (0x4L): null
    flag mapping end*/
}
