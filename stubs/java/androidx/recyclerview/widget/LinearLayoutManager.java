// Stands in for AndroidX RecyclerView's LinearLayoutManager (androidx.recyclerview:recyclerview), which no
// registry here serves. The stand-in RecyclerView always lays its rows out vertically.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
