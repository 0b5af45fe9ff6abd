/*
 * Holds the settings toolbar's back button and title view and the static entry points for
 * R.layout.layout_settings_toolbar. It has no include of its own and no bindable field. The three
 * settings screen bindings receive an instance from a mapped slot and drive its rebinds.
 */
package com.cyriro.graffiti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyriro.graffiti.R;

/**
 * Base type for the settings toolbar included by the settings screens; it declares no variables,
 * so the screens set its title and back action themselves.
 */
public abstract class LayoutSettingsToolbarBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton ibBack;

  @NonNull
  public final TextView tvToolbarTitle;

  protected LayoutSettingsToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton ibBack, TextView tvToolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    // Both views are stored as given by the implementing class, which found them in the inflated
    // toolbar.
    this.ibBack = ibBack;
    this.tvToolbarTitle = tvToolbarTitle;
  }

  @NonNull
  public static LayoutSettingsToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSettingsToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the toolbar view is returned unattached, and root only supplies
    // layout params.
    return ViewDataBinding.<LayoutSettingsToolbarBinding>inflateInternal(inflater, R.layout.layout_settings_toolbar, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutSettingsToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSettingsToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the XML layout params are not resolved against one.
    return ViewDataBinding.<LayoutSettingsToolbarBinding>inflateInternal(inflater, R.layout.layout_settings_toolbar, null, false, component);
  }

  public static LayoutSettingsToolbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutSettingsToolbarBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated layout_settings_toolbar, because the binding is
    // found from its layout tag.
    return (LayoutSettingsToolbarBinding)bind(component, view, R.layout.layout_settings_toolbar);
  }
}
