// Stand-in for the data-binding compiler's generated androidx.databinding.DataBinderMapperImpl (not served
// here): the merged mapper DataBindingUtil asks, made of the app's co.jalvanor.ncleaner.DataBinderMapperImpl
// and the mappers it depends on.
package androidx.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // Found by name (the generated glue names it in code) so that this runtime builds before the app's
        // mapper and its binding classes do.
        try {
            addMapper((DataBinderMapper) Class.forName("co.jalvanor.ncleaner.DataBinderMapperImpl")
                    .getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("co.jalvanor.ncleaner.DataBinderMapperImpl is not in the build", e);
        }
    }
}
