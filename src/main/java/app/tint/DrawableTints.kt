/*
 * Groups drawable resource ids and maps a drawable id to the tint ColorStateList it should use,
 * with helpers that build tint lists, tint filters and a three-layer progress drawable.
 * getTintList checks single ids first, then membership in the tintedIds, borderIds and surfaceIds
 * arrays through containsId, and returns null when nothing matches. The three constructors fill
 * the fields differently: only the no-argument one stores IntArray groups, which the casts in
 * getTintList need. The companion members keep no state and need no instance.
 */
package app.tint

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable

import com.google.android.gms.internal.measurement.K1_2

import errors.ErrorUtils
import graphics.ColorMixer
import options.DefaultOptions
import pool.PoolDefaults
import tasks.TaskRunner

import java.io.Serializable
import java.util.Collections

import widget.AppUtils
import widget.ColorFilters
import widget.DrawableLoader

class DrawableTints {

    /**
     * Typed Any because each constructor stores a different kind of value here: an unmodifiable
     * set, an IntArray of three ids, or the TaskRunner.
     */
    @JvmField
    val iconIds: Any
    /**
     * Read by getTintList as an IntArray; the set constructor stores an unmodifiable copy of
     * iconIds here instead.
     */
    @JvmField
    var tintedIds: Any? = null
    /**
     * Holds the dynamicDrawableRes string or an IntArray of seven ids; getTintList never reads it.
     */
    @JvmField
    var colorIds: Serializable? = null
    @JvmField
    var checkIds: Any? = null
    @JvmField
    var borderIds: Any? = null
    @JvmField
    var surfaceIds: Any? = null

    /**
     * A null items set becomes the shared empty set, so iconIds is never null. A non-null set is
     * wrapped as a view rather than copied, so later changes to it show through iconIds, while
     * tintedIds gets its own snapshot taken here.
     */
    constructor(items: Set<*>?, dynamicDrawableRes: String?, procedure: String?) {
        this.iconIds = if (items == null) Collections.EMPTY_SET else Collections.unmodifiableSet(items)
        val emptyMap: Map<*, *> = Collections.EMPTY_MAP
        this.colorIds = dynamicDrawableRes
        this.checkIds = procedure
        this.borderIds = DefaultOptions.DEFAULT
        val set = HashSet<Any?>(this.iconIds as Collection<*>)
        val iterator = emptyMap.values.iterator()
        // The map is always empty, so this never throws
        if (iterator.hasNext()) {
            throw ErrorUtils.unexpectedEntry(iterator)
        }
        this.tintedIds = Collections.unmodifiableSet(set)
    }

    /**
     * The only constructor that fills every group as an IntArray, so instances used with
     * getTintList come from here.
     */
    constructor() {
        iconIds = intArrayOf(
            2131232066, 2131232064, 2131231990
        )
        tintedIds = intArrayOf(
            2131232014,
            2131232049,
            2131232021,
            2131232016,
            2131232017,
            2131232020,
            2131232019
        )
        colorIds = intArrayOf(
            2131232063,
            2131232065,
            2131232007,
            2131232059,
            2131232060,
            2131232061,
            2131232062
        )
        checkIds = intArrayOf(
            2131232039,
            2131232005,
            2131232038
        )
        borderIds = intArrayOf(
            2131232057, 2131232067
        )
        surfaceIds = intArrayOf(
            2131231993,
            2131231999,
            2131231994,
            2131232000
        )
    }

    /**
     * Sets only iconIds and surfaceIds; every other field stays null.
     */
    constructor(taskRunner: TaskRunner) {
        iconIds = taskRunner
        surfaceIds = PoolDefaults.INITIAL
    }

    /**
     * Tests the id against single ids first and the grouped arrays after, returning on the first
     * match, so an id that appears both singly and in a group gets the single-id result. An id
     * that matches nothing yields null.
     */
    fun getTintList(context: Context, drawableResId: Int): ColorStateList? {
        if (drawableResId == 2131232010) {
            return K1_2.k(context, 2131099669)
        }
        else if (drawableResId == 2131232056) {
            return K1_2.k(context, 2131099672)
        }
        else if (drawableResId == 2131232055) {
            val colorStateList: ColorStateList
            val colors = IntArray(3)
            val states = arrayOfNulls<IntArray>(3)
            // When the theme attribute resolves to a stateful list, the disabled and default
            // colors come from that list; otherwise both come from the plain attribute, with the
            // disabled one from getDisabledThemeAttrColor.
            val primary = AppUtils.getThemeAttrColorStateList(context, 2130968897)
            if (primary != null && primary.isStateful) {
                // Order matters: ColorStateList returns the color of the first state set that
                // matches, so disabled must precede checked, and the empty set goes last to catch
                // every other state.
                states[0] = AppUtils.DISABLED_STATE_SET
                colors[0] = primary.getColorForState(states[0], 0)
                states[1] = AppUtils.CHECKED_STATE_SET
                colors[1] = AppUtils.getThemeAttrColor(context, 2130968844)
                states[2] = AppUtils.EMPTY_STATE_SET
                colors[2] = primary.defaultColor
            } else {
                states[0] = AppUtils.DISABLED_STATE_SET
                colors[0] = AppUtils.getDisabledThemeAttrColor(context, 2130968897)
                states[1] = AppUtils.CHECKED_STATE_SET
                colors[1] = AppUtils.getThemeAttrColor(context, 2130968844)
                states[2] = AppUtils.EMPTY_STATE_SET
                colors[2] = AppUtils.getThemeAttrColor(context, 2130968897)
            }
            colorStateList = ColorStateList(states, colors)

            return colorStateList
        }
        else if (drawableResId == 2131231998) {
            return createColorStateList(context, AppUtils.getThemeAttrColor(context, 2130968840))
        }
        else if (drawableResId == 2131231992) {
            // A base color of 0 gives a transparent normal state, while pressed and focused still
            // show the highlight composited with it.
            return createColorStateList(context, 0)
        }
        else if (drawableResId == 2131231997) {
            return createColorStateList(context, AppUtils.getThemeAttrColor(context, 2130968838))
        }
        else if (drawableResId == 2131232051 || drawableResId == 2131232052) {
            return K1_2.k(context, 2131099671)
        }
        else if (containsId(tintedIds as IntArray, drawableResId)) {
            return AppUtils.getThemeAttrColorStateList(context, 2130968846)
        }
        else if (containsId(borderIds as IntArray, drawableResId)) {
            return K1_2.k(context, 2131099668)
        }
        else if (containsId(surfaceIds as IntArray, drawableResId)) {
            return K1_2.k(context, 2131099667)
        }
        else if (drawableResId == 2131232048) {
            return K1_2.k(context, 2131099670)
        }
        else {
            return null
        }
    }

    companion object {

        /**
         * Builds a layer list whose three layers get the background, secondary progress and
         * progress ids in that order. size is a dimension resource id, resolved to pixels and used
         * as both width and height of each track bitmap. A BitmapDrawable already exactly that
         * size is used as is; anything else is drawn into a new ARGB_8888 bitmap of that size.
         */
        @JvmStatic
        fun createProgressDrawable(
            loader: DrawableLoader,
            context: Context,
            size: Int
        ): LayerDrawable {
            val size2 = context.resources.getDimensionPixelSize(size)
            val primaryTrack = loader.getDrawable(context, 2131232053)
            val secondaryTrack = loader.getDrawable(context, 2131232054)

            val scaledPrimaryDrawable1: BitmapDrawable
            val scaledPrimaryDrawable: BitmapDrawable
            if (primaryTrack is BitmapDrawable) {
                val primaryTrackBitmapDrawable: BitmapDrawable = primaryTrack
                // Check if is scaled
                if (primaryTrackBitmapDrawable.intrinsicWidth == size2
                    && primaryTrackBitmapDrawable.intrinsicHeight == size2) {
                    scaledPrimaryDrawable1 = primaryTrackBitmapDrawable
                    // When the primary track is reused, the progress layer still gets a separate
                    // BitmapDrawable over the same bitmap, so the tile mode set below applies to
                    // that layer and not to the background.
                    scaledPrimaryDrawable = BitmapDrawable(primaryTrackBitmapDrawable.bitmap)
                } else {
                    // Render the drawable into a bitmap of the given dimension
                    val bitmap = Bitmap.createBitmap(size2, size2, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    // setBounds before draw makes the drawable fill the whole bitmap; a size
                    // resolving to 48 px gives a 48x48 bitmap whatever the drawable's intrinsic
                    // size. It also changes the bounds of the loaded drawable itself.
                    primaryTrack.setBounds(0, 0, size2, size2)
                    primaryTrack.draw(canvas)
                    scaledPrimaryDrawable1 = BitmapDrawable(bitmap)
                    scaledPrimaryDrawable = BitmapDrawable(bitmap)
                }
            } else {
                // Render the drawable into a bitmap of the given dimension
                val bitmap = Bitmap.createBitmap(size2, size2, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                primaryTrack.setBounds(0, 0, size2, size2)
                primaryTrack.draw(canvas)
                scaledPrimaryDrawable1 = BitmapDrawable(bitmap)
                scaledPrimaryDrawable = BitmapDrawable(bitmap)
            }
            // Only the progress layer repeats horizontally, so its image tiles along the width
            // instead of stretching; the other two layers keep the default tile mode.
            scaledPrimaryDrawable.setTileModeX(Shader.TileMode.REPEAT)

            val scaledSecondaryDrawable: BitmapDrawable
            if (secondaryTrack is BitmapDrawable) {
                val bitmapDrawable: BitmapDrawable = secondaryTrack
                // Check if is scaled
                if (bitmapDrawable.intrinsicWidth == size2 && bitmapDrawable.intrinsicHeight == size2) {
                    // Here the loaded drawable itself becomes the layer, with no copy.
                    scaledSecondaryDrawable = bitmapDrawable
                } else {
                    // Render the drawable into a bitmap of the given dimension
                    val bitmap = Bitmap.createBitmap(size2, size2, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    secondaryTrack.setBounds(0, 0, size2, size2)
                    secondaryTrack.draw(canvas)
                    scaledSecondaryDrawable = BitmapDrawable(bitmap)
                }
            } else {
                // Render the drawable into a bitmap of the given dimension
                val bitmap = Bitmap.createBitmap(size2, size2, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                secondaryTrack.setBounds(0, 0, size2, size2)
                secondaryTrack.draw(canvas)
                scaledSecondaryDrawable = BitmapDrawable(bitmap)
            }

            val progressDrawable = LayerDrawable(arrayOf<Drawable>(
                scaledPrimaryDrawable1, scaledSecondaryDrawable, scaledPrimaryDrawable
            ))
            progressDrawable.setId(0, android.R.id.background)
            progressDrawable.setId(1, android.R.id.secondaryProgress)
            progressDrawable.setId(2, android.R.id.progress)

            return progressDrawable
        }

        /**
         * Builds four entries matched in order: disabled uses the disabled form of a theme color,
         * pressed and focused share the highlight composited with calculatedColor, and the empty
         * set catches everything else with calculatedColor itself.
         */
        @JvmStatic
        fun createColorStateList(context: Context, calculatedColor: Int): ColorStateList {
            val highlightColor = AppUtils.getThemeAttrColor(context, 2130968845)
            val colors = intArrayOf(
                AppUtils.getDisabledThemeAttrColor(context, 2130968840),
                ColorMixer.composite(highlightColor, calculatedColor),
                ColorMixer.composite(highlightColor, calculatedColor),
                calculatedColor
            )
            val states = arrayOf(
                AppUtils.DISABLED_STATE_SET,
                AppUtils.PRESSED_STATE_SET,
                AppUtils.FOCUSED_STATE_SET,
                AppUtils.EMPTY_STATE_SET
            )
            return ColorStateList(states, colors)
        }

        @JvmStatic
        fun applyTintFilter(drawable: Drawable, tintColor: Int, tintMode: PorterDuff.Mode?) {
            // mutate() comes first so the filter lands on this drawable's own state rather than
            // one it may share with other drawables from the same resource; a null mode falls back
            // to ColorFilters.DEFAULT_MODE.
            drawable.mutate().setColorFilter(ColorFilters.createFilter(
                tintColor, tintMode ?: ColorFilters.DEFAULT_MODE))
        }

        /**
         * Linear scan that stops at the first equal id; an empty array returns false.
         */
        @JvmStatic
        fun containsId(drawableIds: IntArray, drawableResId: Int): Boolean {
            for (id in drawableIds) {
                if (id == drawableResId) return true
            }

            return false
        }
    }
}
