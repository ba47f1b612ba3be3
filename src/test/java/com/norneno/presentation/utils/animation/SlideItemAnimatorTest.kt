/*
 * Checks SlideItemAnimator on a RecyclerView 300 px wide with a two-row adapter. A removed row
 * must slide to +300 and only then leave the list, and an inserted row must start at -300 and
 * slide to 0. Update listeners on each row's view animator record translationX per frame, and idle
 * advances the main looper 500 ms so each animation finishes.
 */
package com.norneno.presentation.utils.animation

import android.os.Looper
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SlideItemAnimatorTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun rowsSlideOutRightAndInFromLeft() {
        val context = RuntimeEnvironment.getApplication()
        val rows = mutableListOf("a", "b")
        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(context)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = rows[position]
            }

            override fun getItemCount() = rows.size
        }
        val list = RecyclerView(context)
        list.setItemAnimator(SlideItemAnimator())
        list.adapter = adapter
        // The raw 0 height spec is UNSPECIFIED, so rows keep their own height; the width of 300 is
        // the slide distance.
        list.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), 0)
        list.layout(0, 0, 300, list.measuredHeight)

        val removed = list.getChildAt(0)
        rows.removeAt(0)
        adapter.notifyItemRemoved(0)
        val slid = mutableListOf<Float>()
        // view.animate() returns the same animator the item animator started, so this listener
        // sees that run.
        removed.animate().setUpdateListener { slid += removed.translationX }
        // The row is still a child while sliding out and is detached only when the slide ends.
        assertSame(list, removed.parent)
        idle()
        assertEquals(300f, slid.last())
        assertNull(removed.parent)

        rows.add(0, "c")
        adapter.notifyItemInserted(0)
        val added = list.getChildAt(0)
        // Before any frame runs, the new row already sits at -300.
        assertEquals(-300f, added.translationX)
        slid.clear()
        added.animate().setUpdateListener { slid += added.translationX }
        idle()
        assertTrue(slid.first() < 0f && slid.last() == 0f)
        assertEquals(0f, added.translationX)
        // Rows b and c remain; a is gone.
        assertEquals(2, list.childCount)
    }
}
