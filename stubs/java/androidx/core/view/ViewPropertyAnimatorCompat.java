// Stands in for AndroidX Core's ViewPropertyAnimatorCompat (androidx.core:core), which no registry here
// serves. It drives the platform view.animate(); only the members the project's code calls.
package androidx.core.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Interpolator;

public final class ViewPropertyAnimatorCompat {

    /**
     * Holds the view directly, where the AndroidX class keeps it in a weak reference.
     */
    private final View view;

    ViewPropertyAnimatorCompat(View view) {
        this.view = view;
    }

    public ViewPropertyAnimatorCompat translationX(float value) {
        view.animate().translationX(value);
        return this;
    }

    public ViewPropertyAnimatorCompat setDuration(long duration) {
        view.animate().setDuration(duration);
        return this;
    }

    public ViewPropertyAnimatorCompat setInterpolator(Interpolator interpolator) {
        view.animate().setInterpolator(interpolator);
        return this;
    }

    public ViewPropertyAnimatorCompat setStartDelay(long delay) {
        view.animate().setStartDelay(delay);
        return this;
    }

    public ViewPropertyAnimatorCompat setListener(final ViewPropertyAnimatorListener listener) {
        if (listener == null) {
            view.animate().setListener(null);
            return this;
        }
        view.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(view);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel(view);
            }
        });
        return this;
    }

    public void start() {
        view.animate().start();
    }
}
