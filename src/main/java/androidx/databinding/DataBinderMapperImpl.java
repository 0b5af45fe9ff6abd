package androidx.databinding;

/**
 * Written by hand in place of the one the data binding processor generates: DataBindingUtil loads
 * this class by name and asks it for the app's bindings.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Registers the mapper for the app package's layouts; without it no app binding is found.
    addMapper(new com.cyriro.graffiti.DataBinderMapperImpl());
  }
}
