// Stands in for AndroidX Core's ViewCompat (androidx.core:core), which no registry here serves.
// Only animate(view), the one member the project's code calls.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static ViewPropertyAnimatorCompat animate(View view) {
        return new ViewPropertyAnimatorCompat(view);
    }
}
