// Stands in for AndroidX Core's ViewPropertyAnimatorListener (androidx.core:core), which no registry here serves.
package androidx.core.view;

import android.view.View;

public interface ViewPropertyAnimatorListener {
    void onAnimationStart(View view);

    void onAnimationEnd(View view);

    void onAnimationCancel(View view);
}
