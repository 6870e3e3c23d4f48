package androidx.databinding;

/**
 * The mapper DataBindingUtil looks up by this name: it merges the app's mapper (which in turn
 * brings in its dependencies through collectDependencies).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.dalsanix.anywhereworks.DataBinderMapperImpl());
  }
}
