/*
 * Maps this module's data-binding layouts to their binding classes and translates between layout
 * resource ids, root-view tags and bindable-variable names. A layout resource id is first turned
 * into a small local constant through INTERNAL_LAYOUT_ID_LOOKUP. That constant picks which binding
 * class getDataBinder builds once the root view's tag has been checked. getLayoutId runs the
 * reverse path, from a tag string back to the resource id, and convertBrIdToString turns a BR id
 * back into its name. All tables are static and filled once when the class loads, and
 * collectDependencies adds the base-adapters library's mapper.
 */
package com.cyriro.graffiti;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyriro.graffiti.databinding.ActivitySettingHelpBindingImpl;
import com.cyriro.graffiti.databinding.ActivitySettingMainBindingImpl;
import com.cyriro.graffiti.databinding.ActivitySettingTermsBindingImpl;
import com.cyriro.graffiti.databinding.ActivitySettingTermsDetailsBindingImpl;
import com.cyriro.graffiti.databinding.LayoutSettingsToolbarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYSETTINGHELP = 1;

  private static final int LAYOUT_ACTIVITYSETTINGMAIN = 2;

  private static final int LAYOUT_ACTIVITYSETTINGTERMS = 3;

  private static final int LAYOUT_ACTIVITYSETTINGTERMSDETAILS = 4;

  private static final int LAYOUT_LAYOUTSETTINGSTOOLBAR = 5;

  /**
   * Local constants start at 1, so the 0 that SparseIntArray.get returns for an unknown resource
   * id can mean the layout is not one of these five.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyriro.graffiti.R.layout.activity_setting_help, LAYOUT_ACTIVITYSETTINGHELP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyriro.graffiti.R.layout.activity_setting_main, LAYOUT_ACTIVITYSETTINGMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyriro.graffiti.R.layout.activity_setting_terms, LAYOUT_ACTIVITYSETTINGTERMS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyriro.graffiti.R.layout.activity_setting_terms_details, LAYOUT_ACTIVITYSETTINGTERMSDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyriro.graffiti.R.layout.layout_settings_toolbar, LAYOUT_LAYOUTSETTINGSTOOLBAR);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id gives 0 and falls through to the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Each layout here is matched by its root tag, so an untagged root is an error rather than a
      // null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYSETTINGHELP: {
          // Any other tag, even with the right layout id, throws the IllegalArgumentException
          // below instead of building a binding for a mismatched view tree.
          if ("layout/activity_setting_help_0".equals(tag)) {
            return new ActivitySettingHelpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_help is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGMAIN: {
          if ("layout/activity_setting_main_0".equals(tag)) {
            return new ActivitySettingMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGTERMS: {
          if ("layout/activity_setting_terms_0".equals(tag)) {
            return new ActivitySettingTermsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_terms is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGTERMSDETAILS: {
          if ("layout/activity_setting_terms_details_0".equals(tag)) {
            return new ActivitySettingTermsDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_terms_details is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSETTINGSTOOLBAR: {
          if ("layout/layout_settings_toolbar_0".equals(tag)) {
            return new LayoutSettingsToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_settings_toolbar is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked; no case here builds a binding from several roots, so
      // even a known layout returns null once the tag check passes.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and a tag missing from InnerLayoutIdLookup both give 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry, for example 4.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Lists one dependent mapper, the one from the base-adapters library.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Reverse of BR: the key is the BR id and the value is its name, so these entries must stay in
   * step with BR's constants.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "termsUrl");
      sKeys.put(2, "activity");
      sKeys.put(3, "subTitle");
    }
  }

  /**
   * The keys are the exact root tags that getDataBinder accepts, and the values are the resource
   * ids that getLayoutId returns.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/activity_setting_help_0", com.cyriro.graffiti.R.layout.activity_setting_help);
      sKeys.put("layout/activity_setting_main_0", com.cyriro.graffiti.R.layout.activity_setting_main);
      sKeys.put("layout/activity_setting_terms_0", com.cyriro.graffiti.R.layout.activity_setting_terms);
      sKeys.put("layout/activity_setting_terms_details_0", com.cyriro.graffiti.R.layout.activity_setting_terms_details);
      sKeys.put("layout/layout_settings_toolbar_0", com.cyriro.graffiti.R.layout.layout_settings_toolbar);
    }
  }
}
