/*
 * Registers one mapper in the merged mapper, which DataBindingUtil asks when it turns a layout
 * into its binding class.
 */
package androidx.databinding;

/**
 * DataBindingUtil creates this class by name; the data binding compiler normally generates it. It
 * merges the app's mapper, which brings in the adapters library's mapper as its dependency.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new jp.taltevia.peacelite.DataBinderMapperImpl());
    }
}
