/*
 * Binds the terms details layout. mapBindings fills four slots, and subTitle is the one value
 * copied into a view. The setters record what changed as bits in mDirtyFlags and request a rebind.
 * executeBindings takes and clears those bits under the lock, writes the sub title when its bit or
 * the invalidate-all bit is set, and then rebinds the toolbar.
 */
package com.cyriro.graffiti.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import com.cyriro.graffiti.BR;
import com.cyriro.graffiti.R;

/**
 * Implements the terms details binding; only subTitle is bound, to the text under the toolbar.
 */
public class ActivitySettingTermsDetailsBindingImpl extends ActivitySettingTermsDetailsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Four slots: 0 is the root, 1 is the bound sub title, 2 is the toolbar include, 3 is the
        // id-only WebView.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        // The include gets slot 2 here because slot 1 holds the sub title TextView.
        sIncludes.setIncludes(0, 
            new String[] {"layout_settings_toolbar"},
            new int[] {2},
            new int[] {R.layout.layout_settings_toolbar});
        sViewsWithIds = new SparseIntArray();
        // Only the WebView needs an id; the sub title view is reached as slot 1.
        sViewsWithIds.put(R.id.wv_terms, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;

    public ActivitySettingTermsDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivitySettingTermsDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 becomes layoutToolbar and slot 3 becomes wvTerms. The local field count of 1
        // covers the toolbar.
        super(bindingComponent, root, 1
            , (com.cyriro.graffiti.databinding.LayoutSettingsToolbarBinding) bindings[2]
            , (android.webkit.WebView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        // The sub title view's tag is cleared like the root's; it is kept in a private field
        // because executeBindings writes its text.
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The invalidate-all bit makes the first pass write subTitle even if it was never
                // set.
                mDirtyFlags = 0x10L;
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
        // Pending toolbar work also counts.
        if (layoutToolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Three ids are accepted. A value of the wrong type for subTitle or termsUrl throws
        // ClassCastException in the cast.
        if (BR.activity == variableId) {
            setActivity((com.cyriro.graffiti.view.activity.SettingTermsDetailsActivity) variable);
        }
        else if (BR.subTitle == variableId) {
            setSubTitle((java.lang.String) variable);
        }
        else if (BR.termsUrl == variableId) {
            setTermsUrl((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable com.cyriro.graffiti.view.activity.SettingTermsDetailsActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // executeBindings tests no step against bit 0x2, so this only forces a pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }
    @Override
    public void setSubTitle(@Nullable java.lang.String SubTitle) {
        this.mSubTitle = SubTitle;
        synchronized(this) {
            // Bit 0x4 makes the sub title text rebind on the next pass.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.subTitle);
        super.requestRebind();
    }
    @Override
    public void setTermsUrl(@Nullable java.lang.String TermsUrl) {
        this.mTermsUrl = TermsUrl;
        synchronized(this) {
            // No step in executeBindings tests bit 0x8, so a new URL only causes a pass.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.termsUrl);
        super.requestRebind();
    }
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The include follows the same lifecycle owner.
        layoutToolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Index 0 is the toolbar, the only watched field.
                return onChangeLayoutToolbar((com.cyriro.graffiti.databinding.LayoutSettingsToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLayoutToolbar(com.cyriro.graffiti.databinding.LayoutSettingsToolbarBinding LayoutToolbar, int fieldId) {
        // Only a whole-binding toolbar change sets bit 0x1; other field ids return false.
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
        synchronized(this) {
            // Copied and cleared under the lock, so a setter that runs during this pass sets bits
            // for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so the test and the write see the same value.
        java.lang.String subTitle = mSubTitle;

        // Runs on bits 0x4 or 0x10, meaning subTitle changed or everything was invalidated.
        if ((dirtyFlags & 0x14L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, subTitle);
        }
        // The toolbar is rebound after the sub title text is set.
        executeBindingsOn(layoutToolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): layoutToolbar
        flag 1 (0x2L): activity
        flag 2 (0x4L): subTitle
        flag 3 (0x8L): termsUrl
        flag 4 (0x10L): null
    flag mapping end*/
}
