/*
 * Declares the typed views of the terms list layout and the static entry points that produce a
 * binding for R.layout.activity_setting_terms. Each inflate overload ends in inflateInternal, and
 * each bind overload ends in the library's bind with this layout id. When the caller gives no
 * component, the default component is used. ActivitySettingTermsBindingImpl supplies setActivity
 * and fills the fields from its mapped views.
 */
package com.cyriro.graffiti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyriro.graffiti.R;
import com.cyriro.graffiti.view.activity.SettingTermsActivity;

/**
 * Base type for the terms list screen; the activity sets the click listeners on the four items.
 */
public abstract class ActivitySettingTermsBinding extends ViewDataBinding {
  @NonNull
  public final LayoutSettingsToolbarBinding layoutToolbar;

  @NonNull
  public final TextView tvOpenSourceLicense;

  @NonNull
  public final TextView tvUseLocation;

  @NonNull
  public final TextView tvUsePersonalInfo;

  @NonNull
  public final TextView tvUseService;

  /**
   * Written by the subclass's setActivity and returned by getActivity; no view reads it.
   */
  @Bindable
  protected SettingTermsActivity mActivity;

  protected ActivitySettingTermsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LayoutSettingsToolbarBinding layoutToolbar, TextView tvOpenSourceLicense,
      TextView tvUseLocation, TextView tvUsePersonalInfo, TextView tvUseService) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutToolbar = layoutToolbar;
    // Makes this binding the toolbar binding's container, so a rebind requested by the toolbar is
    // routed through this binding.
    setContainedBinding(this.layoutToolbar);
    this.tvOpenSourceLicense = tvOpenSourceLicense;
    this.tvUseLocation = tvUseLocation;
    this.tvUsePersonalInfo = tvUsePersonalInfo;
    this.tvUseService = tvUseService;
  }

  public abstract void setActivity(@Nullable SettingTermsActivity activity);

  @Nullable
  public SettingTermsActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static ActivitySettingTermsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component may be null, which the four-argument overload accepts.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingTermsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params, and the caller must add the view.
    return ViewDataBinding.<ActivitySettingTermsBinding>inflateInternal(inflater, R.layout.activity_setting_terms, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingTermsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingTermsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root view's layout params are not resolved against one.
    return ViewDataBinding.<ActivitySettingTermsBinding>inflateInternal(inflater, R.layout.activity_setting_terms, null, false, component);
  }

  public static ActivitySettingTermsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingTermsBinding bind(@NonNull View view, @Nullable Object component) {
    // The library finds the binding through the view's layout tag, so view must be the root of an
    // inflated activity_setting_terms.
    return (ActivitySettingTermsBinding)bind(component, view, R.layout.activity_setting_terms);
  }
}
