/*
 * Declares the views and bindable values of the terms details screen and the static entry points
 * for R.layout.activity_setting_terms_details. The three abstract setters are implemented by
 * ActivitySettingTermsDetailsBindingImpl, which stores each value, marks a dirty bit and schedules
 * a rebind. The getters return the stored fields. inflate and bind fall back to the default
 * component when none is given.
 */
package com.cyriro.graffiti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyriro.graffiti.R;
import com.cyriro.graffiti.view.activity.SettingTermsDetailsActivity;

/**
 * Base type for the terms details screen; subTitle is shown above the WebView that the activity
 * loads.
 */
public abstract class ActivitySettingTermsDetailsBinding extends ViewDataBinding {
  @NonNull
  public final LayoutSettingsToolbarBinding layoutToolbar;

  @NonNull
  public final WebView wvTerms;

  @Bindable
  protected SettingTermsDetailsActivity mActivity;

  /**
   * Written by setSubTitle; the implementing class copies it into the text view below the toolbar.
   */
  @Bindable
  protected String mSubTitle;

  /**
   * Stored by setTermsUrl and returned by getTermsUrl; no view in this binding reads it.
   */
  @Bindable
  protected String mTermsUrl;

  protected ActivitySettingTermsDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LayoutSettingsToolbarBinding layoutToolbar, WebView wvTerms) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutToolbar = layoutToolbar;
    // Makes this binding the toolbar's container, so the toolbar's rebind requests go through this
    // binding.
    setContainedBinding(this.layoutToolbar);
    this.wvTerms = wvTerms;
  }

  public abstract void setActivity(@Nullable SettingTermsDetailsActivity activity);

  @Nullable
  public SettingTermsDetailsActivity getActivity() {
    return mActivity;
  }

  public abstract void setSubTitle(@Nullable String subTitle);

  @Nullable
  public String getSubTitle() {
    return mSubTitle;
  }

  public abstract void setTermsUrl(@Nullable String termsUrl);

  @Nullable
  public String getTermsUrl() {
    return mTermsUrl;
  }

  @NonNull
  public static ActivitySettingTermsDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingTermsDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the inflated view is returned unattached, and root only supplies
    // layout params.
    return ViewDataBinding.<ActivitySettingTermsDetailsBinding>inflateInternal(inflater, R.layout.activity_setting_terms_details, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingTermsDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingTermsDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the XML layout params of the root are not resolved against one.
    return ViewDataBinding.<ActivitySettingTermsDetailsBinding>inflateInternal(inflater, R.layout.activity_setting_terms_details, null, false, component);
  }

  public static ActivitySettingTermsDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingTermsDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated activity_setting_terms_details, because the binding
    // is found from its layout tag.
    return (ActivitySettingTermsDetailsBinding)bind(component, view, R.layout.activity_setting_terms_details);
  }
}
