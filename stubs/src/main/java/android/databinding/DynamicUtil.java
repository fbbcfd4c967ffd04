// Stand-in for the data-binding library's android.databinding.DynamicUtil (later versions than the
// served 1.3.1 have it): the unboxing helpers that generated bindings call, null giving 0.
package android.databinding;

public class DynamicUtil {

    public static int safeUnbox(Integer boxed) {
        return boxed == null ? 0 : boxed;
    }

    public static float safeUnbox(Float boxed) {
        return boxed == null ? 0f : boxed;
    }
}
