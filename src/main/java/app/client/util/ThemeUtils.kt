package app.client.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * The colour that the context's theme gives the attribute.
 */
@ColorInt
fun getAttrColor(context: Context, @AttrRes attr: Int): Int {
    val value = TypedValue()
    // true resolves references, so data holds the final colour; if the theme lacks the attribute,
    // data stays 0.
    context.theme.resolveAttribute(attr, value, true)
    return value.data
}

/**
 * A tinted copy of the drawable, so other users of the resource keep its own colour.
 */
fun getDrawable(context: Context, @DrawableRes res: Int, @ColorInt color: Int): Drawable? {
    val drawable = context.getDrawable(res)?.mutate()
    drawable?.setTint(color)
    return drawable
}

/**
 * The theme's primary colour (android:colorPrimary).
 */
@ColorInt
fun getThemeColor(context: Context): Int {
    return getAttrColor(context, android.R.attr.colorPrimary)
}
