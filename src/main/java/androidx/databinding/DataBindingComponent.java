package androidx.databinding;

/**
 * Written by hand in place of the one the data binding processor generates; no layout uses
 * instance binding adapters, so it declares nothing.
 */
public interface DataBindingComponent {
}
