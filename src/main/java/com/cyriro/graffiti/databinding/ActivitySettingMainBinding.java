/*
 * Abstract binding for the activity_setting_main layout. It keeps public final references to the
 * settings screen's views, switches and included toolbar binding, plus a bindable
 * SettingMainActivity variable that a subclass sets. The subclass constructor supplies every view
 * in the declared parameter order. The static inflate and bind factories all pass
 * R.layout.activity_setting_main to ViewDataBinding, so the mapper can build the concrete class.
 */
package com.cyriro.graffiti.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyriro.graffiti.R;
import com.cyriro.graffiti.view.activity.SettingMainActivity;

public abstract class ActivitySettingMainBinding extends ViewDataBinding {
  @NonNull
  public final ImageView btnAccount;

  /**
   * A ConstraintLayout Group, which applies visibility and elevation to the views it references.
   */
  @NonNull
  public final Group groupPushNewPostTime;

  @NonNull
  public final ImageButton ibNewPostTime;

  /**
   * The included toolbar binding, registered as a contained binding in the constructor.
   */
  @NonNull
  public final LayoutSettingsToolbarBinding layoutToolbar;

  /**
   * A SwitchCompat toggle; this class attaches no listeners to it.
   */
  @NonNull
  public final SwitchCompat swLocationRadius;

  @NonNull
  public final SwitchCompat swPushComment;

  @NonNull
  public final SwitchCompat swPushNewPost;

  @NonNull
  public final SwitchCompat swPushReaction;

  @NonNull
  public final TextView tvAccount;

  @NonNull
  public final TextView tvAppVersion;

  @NonNull
  public final TextView tvHelp;

  @NonNull
  public final TextView tvLocationRadius;

  @NonNull
  public final TextView tvLocationRadiusDesc;

  @NonNull
  public final TextView tvNewPostTime;

  @NonNull
  public final TextView tvPushComment;

  @NonNull
  public final TextView tvPushNewPost;

  @NonNull
  public final TextView tvPushNewPostTimeDesc;

  @NonNull
  public final TextView tvPushNewPostTimeTitle;

  @NonNull
  public final TextView tvPushReaction;

  @NonNull
  public final TextView tvTerms;

  @NonNull
  public final TextView tvTitleEtc;

  @NonNull
  public final TextView tvTitleLocationRadius;

  @NonNull
  public final TextView tvTitleMyInfo;

  @NonNull
  public final TextView tvTitlePush;

  /**
   * Typed only as a plain View, not a subclass.
   */
  @NonNull
  public final View vLocationRadiusArea;

  @NonNull
  public final View vPushNewPostArea;

  /**
   * Null until setActivity is called on the concrete subclass.
   */
  @Bindable
  protected SettingMainActivity mActivity;

  /**
   * The parameter order here must match the order in which the subclass passes its casts. Swapping
   * two views of the same type would assign the wrong view to a field with no compile error.
   */
  protected ActivitySettingMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnAccount, Group groupPushNewPostTime, ImageButton ibNewPostTime,
      LayoutSettingsToolbarBinding layoutToolbar, SwitchCompat swLocationRadius,
      SwitchCompat swPushComment, SwitchCompat swPushNewPost, SwitchCompat swPushReaction,
      TextView tvAccount, TextView tvAppVersion, TextView tvHelp, TextView tvLocationRadius,
      TextView tvLocationRadiusDesc, TextView tvNewPostTime, TextView tvPushComment,
      TextView tvPushNewPost, TextView tvPushNewPostTimeDesc, TextView tvPushNewPostTimeTitle,
      TextView tvPushReaction, TextView tvTerms, TextView tvTitleEtc, TextView tvTitleLocationRadius,
      TextView tvTitleMyInfo, TextView tvTitlePush, View vLocationRadiusArea, View vPushNewPostArea) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAccount = btnAccount;
    this.groupPushNewPostTime = groupPushNewPostTime;
    this.ibNewPostTime = ibNewPostTime;
    this.layoutToolbar = layoutToolbar;
    // Runs after the assignment, so the toolbar binding itself is registered and not a null field.
    setContainedBinding(this.layoutToolbar);
    this.swLocationRadius = swLocationRadius;
    this.swPushComment = swPushComment;
    this.swPushNewPost = swPushNewPost;
    this.swPushReaction = swPushReaction;
    this.tvAccount = tvAccount;
    this.tvAppVersion = tvAppVersion;
    this.tvHelp = tvHelp;
    this.tvLocationRadius = tvLocationRadius;
    this.tvLocationRadiusDesc = tvLocationRadiusDesc;
    this.tvNewPostTime = tvNewPostTime;
    this.tvPushComment = tvPushComment;
    this.tvPushNewPost = tvPushNewPost;
    this.tvPushNewPostTimeDesc = tvPushNewPostTimeDesc;
    this.tvPushNewPostTimeTitle = tvPushNewPostTimeTitle;
    this.tvPushReaction = tvPushReaction;
    this.tvTerms = tvTerms;
    this.tvTitleEtc = tvTitleEtc;
    this.tvTitleLocationRadius = tvTitleLocationRadius;
    this.tvTitleMyInfo = tvTitleMyInfo;
    this.tvTitlePush = tvTitlePush;
    this.vLocationRadiusArea = vLocationRadiusArea;
    this.vPushNewPostArea = vPushNewPostArea;
  }

  /**
   * Implemented by the concrete subclass.
   */
  public abstract void setActivity(@Nullable SettingMainActivity activity);

  @Nullable
  public SettingMainActivity getActivity() {
    return mActivity;
  }

  /**
   * Fills in DataBindingUtil's default component and delegates to the deprecated four-argument
   * form.
   */
  @NonNull
  public static ActivitySettingMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingMainBinding>inflateInternal(inflater, R.layout.activity_setting_main, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the root view.
    return ViewDataBinding.<ActivitySettingMainBinding>inflateInternal(inflater, R.layout.activity_setting_main, null, false, component);
  }

  /**
   * Binds an already inflated view using the default component.
   */
  public static ActivitySettingMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingMainBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the base class's generic result to this type.
    return (ActivitySettingMainBinding)bind(component, view, R.layout.activity_setting_main);
  }
}
