/*
 * Concrete binding for the help screen. It maps the inflated view tree into slots, attaches the
 * included toolbar binding and wires two click listeners to methods of the bound
 * SettingHelpActivity. Changes are recorded as bits in mDirtyFlags under the object's lock, and
 * requestRebind schedules executeBindings. executeBindings snapshots and clears those bits, then
 * updates only the views whose bits are set. The toolbar is local field 0, so its changes arrive
 * through onFieldChange, and invalidation, pending-binding checks and the lifecycle owner are all
 * forwarded to it.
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

public class ActivitySettingHelpBindingImpl extends ActivitySettingHelpBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Six binding slots: 0 is the root, 1 the version button, 2 the email text, 3 the included
        // toolbar, and 4 and 5 are views found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // The toolbar included under the root (slot 0) is placed in slot 3.
        sIncludes.setIncludes(0, 
            new String[] {"layout_settings_toolbar"},
            new int[] {3},
            new int[] {R.layout.layout_settings_toolbar});
        // These two views are found by id rather than by a binding tag, and they fill slots 4 and
        // 5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_desc, 4);
        sViewsWithIds.put(R.id.tv_use_location, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    private OnClickListenerImpl mActivitySendEmailAndroidViewViewOnClickListener;
    private OnClickListenerImpl1 mActivityShowVersionCodeAndroidViewViewOnClickListener;

    public ActivitySettingHelpBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivitySettingHelpBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There is one local field, the toolbar. The casts below follow the slot layout from the
        // static block, so any change to that layout means changing these indices.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[1]
            , (com.cyriro.graffiti.databinding.LayoutSettingsToolbarBinding) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the binding tags on the mapped views; setRootTag then marks the root for this
        // binding.
        this.btnVersionCode.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvEmailAddress.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings sets both listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the invalidate-all bit, and assigning it rather than OR-ing it also
                // replaces the all-ones starting value.
                mDirtyFlags = 0x4L;
        }
        // The toolbar is invalidated too, so its next pass also runs in full.
        layoutToolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Bindings are pending if this binding has any bits set or the included toolbar has
            // pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (layoutToolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.activity (2) is accepted, and any other id returns false; a value of the wrong
        // type fails the cast.
        if (BR.activity == variableId) {
            setActivity((com.cyriro.graffiti.view.activity.SettingHelpActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable com.cyriro.graffiti.view.activity.SettingHelpActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x2 marks the activity, and notifyPropertyChanged then tells observers of
            // BR.activity.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included toolbar gets the same lifecycle owner as this binding.
        layoutToolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Case 0 is the toolbar, the only local field.
            case 0 :
                return onChangeLayoutToolbar((com.cyriro.graffiti.databinding.LayoutSettingsToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLayoutToolbar(com.cyriro.graffiti.databinding.LayoutSettingsToolbarBinding LayoutToolbar, int fieldId) {
        // Only a whole-object change (_all) sets bit 0x1; any other field id is ignored and
        // reports no change.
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
        long dirtyFlags = 0;
        // Snapshots and clears the bits under the lock, so changes made during this pass set fresh
        // bits for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.cyriro.graffiti.view.activity.SettingHelpActivity activity = mActivity;
        android.view.View.OnClickListener activityShowVersionCodeAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener activitySendEmailAndroidViewViewOnClickListener = null;

        // 0x6 covers the activity bit and the invalidate-all bit. For example, a toolbar-only
        // change gives 0x1 & 0x6 = 0 and leaves the listeners alone.
        if ((dirtyFlags & 0x6L) != 0) {
            // With a null activity both listeners stay null, so the setters below clear the click
            // handlers.
            if (activity != null) {
                // read activity::sendEmail
                activitySendEmailAndroidViewViewOnClickListener = (((mActivitySendEmailAndroidViewViewOnClickListener == null) ? (mActivitySendEmailAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mActivitySendEmailAndroidViewViewOnClickListener).setValue(activity));
                // read activity::showVersionCode
                activityShowVersionCodeAndroidViewViewOnClickListener = (((mActivityShowVersionCodeAndroidViewViewOnClickListener == null) ? (mActivityShowVersionCodeAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mActivityShowVersionCodeAndroidViewViewOnClickListener).setValue(activity));
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // Each cached listener object is reused across rebinds; only its target is replaced.
            this.btnVersionCode.setOnClickListener(activityShowVersionCodeAndroidViewViewOnClickListener);
            this.tvEmailAddress.setOnClickListener(activitySendEmailAndroidViewViewOnClickListener);
        }
        // Runs the toolbar's own bindings on every pass, whatever bits were set.
        executeBindingsOn(layoutToolbar);
    }
    /**
     * Forwards clicks to sendEmail on the stored activity.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.cyriro.graffiti.view.activity.SettingHelpActivity value;
        public OnClickListenerImpl setValue(com.cyriro.graffiti.view.activity.SettingHelpActivity value) {
            this.value = value;
            // Returns null for a null target, so no listener gets installed.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.sendEmail(arg0); 
        }
    }
    /**
     * Works like OnClickListenerImpl but forwards clicks to showVersionCode.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.cyriro.graffiti.view.activity.SettingHelpActivity value;
        public OnClickListenerImpl1 setValue(com.cyriro.graffiti.view.activity.SettingHelpActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.showVersionCode(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): layoutToolbar
        flag 1 (0x2L): activity
        flag 2 (0x4L): null
    flag mapping end*/
}
