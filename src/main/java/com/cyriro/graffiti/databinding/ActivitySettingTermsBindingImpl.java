/*
 * Binds the terms list layout. mapBindings fills a six-entry array, and the private constructor
 * casts the slots into the base class's fields. Dirty bits are set by setActivity and by
 * whole-binding toolbar changes, and each setting requests a rebind. executeBindings then clears
 * the bits and rebinds only the included toolbar.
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
 * Implements the terms list binding; the layout binds no expressions, so every view is found by id
 * and the activity variable is kept for the layout but read by no view.
 */
public class ActivitySettingTermsBindingImpl extends ActivitySettingTermsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 6 slots: 0 is the root, 1 is the toolbar include, 2 to 5 are id-only views.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"layout_settings_toolbar"},
            new int[] {1},
            new int[] {R.layout.layout_settings_toolbar});
        sViewsWithIds = new SparseIntArray();
        // Slot numbers do not follow the base constructor's parameter order: tvUseService sits in
        // slot 2 but is passed last.
        sViewsWithIds.put(R.id.tv_use_service, 2);
        sViewsWithIds.put(R.id.tv_use_location, 3);
        sViewsWithIds.put(R.id.tv_use_personal_info, 4);
        sViewsWithIds.put(R.id.tv_open_source_license, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivitySettingTermsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivitySettingTermsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Read in order, the casts take slots 1, 5, 3, 4 and 2, which matches layoutToolbar,
        // tvOpenSourceLicense, tvUseLocation, tvUsePersonalInfo and tvUseService.
        super(bindingComponent, root, 1
            , (com.cyriro.graffiti.databinding.LayoutSettingsToolbarBinding) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root is reached through slot 0. Its tag is cleared before setRootTag links the root
        // to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is the invalidate-all bit. Assigning it replaces the all-ones start
                // value once the constructor runs.
                mDirtyFlags = 0x4L;
        }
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
        // The included toolbar counts as pending work too.
        if (layoutToolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other variable id returns false and leaves this binding untouched.
        if (BR.activity == variableId) {
            setActivity((com.cyriro.graffiti.view.activity.SettingTermsActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable com.cyriro.graffiti.view.activity.SettingTermsActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // No bit is tested in executeBindings, so this bit only causes a pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Keeps the include on the same lifecycle owner as this binding.
        layoutToolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // The toolbar is the only watched field, at index 0.
                return onChangeLayoutToolbar((com.cyriro.graffiti.databinding.LayoutSettingsToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLayoutToolbar(com.cyriro.graffiti.databinding.LayoutSettingsToolbarBinding LayoutToolbar, int fieldId) {
        // Only a whole-binding toolbar change marks this binding dirty; single-property changes
        // are ignored.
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
            // The flags are cleared without being read, because no step depends on them.
            mDirtyFlags = 0;
        }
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
