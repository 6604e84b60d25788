package android.databinding;

/**
 * Generated component interface: the layouts use no instance binding adapters, so it declares
 * nothing.
 */
public interface DataBindingComponent {
}
