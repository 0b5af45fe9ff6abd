/*
 * Abstract binding for the activity_setting_help layout. It holds final references to the layout's
 * views and to the included toolbar binding, plus a bindable SettingHelpActivity variable whose
 * setter a subclass supplies. The static inflate and bind factories all go through ViewDataBinding
 * with R.layout.activity_setting_help, so the object they return is the concrete class that the
 * mapper builds for that layout.
 */
package com.cyriro.graffiti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyriro.graffiti.R;
import com.cyriro.graffiti.view.activity.SettingHelpActivity;

public abstract class ActivitySettingHelpBinding extends ViewDataBinding {
  @NonNull
  public final Button btnVersionCode;

  /**
   * The constructor registers this included toolbar with setContainedBinding, which ties it to
   * this binding.
   */
  @NonNull
  public final LayoutSettingsToolbarBinding layoutToolbar;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvEmailAddress;

  @NonNull
  public final TextView tvUseLocation;

  /**
   * Set only through the subclass's setActivity; getActivity returns it unchanged, and it is null
   * until that call.
   */
  @Bindable
  protected SettingHelpActivity mActivity;

  /**
   * Subclasses must pass the views in this parameter order, and _localFieldCount sizes the base
   * class's slots for observed fields.
   */
  protected ActivitySettingHelpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnVersionCode, LayoutSettingsToolbarBinding layoutToolbar, TextView tvDesc,
      TextView tvEmailAddress, TextView tvUseLocation) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnVersionCode = btnVersionCode;
    this.layoutToolbar = layoutToolbar;
    setContainedBinding(this.layoutToolbar);
    this.tvDesc = tvDesc;
    this.tvEmailAddress = tvEmailAddress;
    this.tvUseLocation = tvUseLocation;
  }

  public abstract void setActivity(@Nullable SettingHelpActivity activity);

  @Nullable
  public SettingHelpActivity getActivity() {
    return mActivity;
  }

  /**
   * The non-deprecated overloads fill in DataBindingUtil's default component and then delegate to
   * the deprecated forms.
   */
  @NonNull
  public static ActivitySettingHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingHelpBinding>inflateInternal(inflater, R.layout.activity_setting_help, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates the layout with no parent and without attaching it.
    return ViewDataBinding.<ActivitySettingHelpBinding>inflateInternal(inflater, R.layout.activity_setting_help, null, false, component);
  }

  public static ActivitySettingHelpBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingHelpBinding bind(@NonNull View view, @Nullable Object component) {
    // Calls the base class's bind with this layout id and casts the result to this type.
    return (ActivitySettingHelpBinding)bind(component, view, R.layout.activity_setting_help);
  }
}
