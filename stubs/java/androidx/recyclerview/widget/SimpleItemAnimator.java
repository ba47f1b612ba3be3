// Stands in for AndroidX RecyclerView's SimpleItemAnimator (androidx.recyclerview:recyclerview), which no
// registry here serves. Only what the project's code calls.
package androidx.recyclerview.widget;

public abstract class SimpleItemAnimator extends RecyclerView.ItemAnimator {

    private boolean supportsChangeAnimations = true;

    public boolean getSupportsChangeAnimations() {
        return supportsChangeAnimations;
    }

    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
        this.supportsChangeAnimations = supportsChangeAnimations;
    }

    /** Tells the list that a row's add animation has ended (the row is already in place). */
    public final void dispatchAddFinished(RecyclerView.ViewHolder holder) {
    }

    /** Tells the list that a row's remove animation has ended: the list then takes the row's view away. */
    public final void dispatchRemoveFinished(RecyclerView.ViewHolder holder) {
        dispatchRemoved(holder);
    }
}
