package android.databinding;

/**
 * The component the data-binding compiler generates for an app. It declares a getter for each
 * class whose binding adapters are instance methods; the app's adapters are all static, so it has
 * none.
 */
public interface DataBindingComponent {
}
