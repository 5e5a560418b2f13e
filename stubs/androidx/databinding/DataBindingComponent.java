// Stand-in for the data-binding compiler's generated androidx.databinding.DataBindingComponent (not served
// here): the app declares no binding adapters, so the component has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
