// Stand-in for the data-binding compiler's generated androidx.databinding.DataBinderMapperImpl (not served
// here): the merged mapper DataBindingUtil asks, made of the app's co.jalvanor.ncleaner.DataBinderMapperImpl
// and the mappers it depends on.
package androidx.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new co.jalvanor.ncleaner.DataBinderMapperImpl());
    }
}
