/*
 * Builds and drives a list row whose FrameLayout stacks a content view, an optional badge image
 * and up to two LinearLayout bars of action cards, one bar per swipe side. Setup must run
 * initSizes first, because actionWidth sizes the bars, and then buildLeftActions,
 * buildRightActions and setContentView; bind then fills the background, the content and every
 * action card for one item from the list's JSON config. The SwipeableItem overrides move the row:
 * setSelected shows both bars at their closed offsets, moveOffset tracks a drag, swipeLeft and
 * swipeRight animate one bar open, and setOffset animates everything closed, hides the bars and
 * calls reset on the stored SwipeCallbacks.
 */
package app.list

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.core.BadgePopulator
import app.core.BadgeType
import app.core.LayoutIds
import app.core.Theme
import app.core.ViewIds
import app.core.ViewUtils
import app.ui2.ExpandableRowHelper
import taltetro.binding.BindingResolver
import taltetro.binding.ImageViewBinder
import app.content.Content
import org.json.JSONArray
import org.json.JSONObject
import se.lanteno.taltetro.Binder
import se.lanteno.taltetro.Action.ActionBuilder
import swipe.SwipeCallbacks
import swipe.SwipeableItem

/**
 * List row whose content view can be swiped sideways to reveal a row of
 * left or right action buttons.
 */
class SwipeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), SwipeableItem {

    /**
     * Set by setContentView and drawn at child index 0, below the badge and the action bars; every
     * translation and animation here moves it.
     */
    private var contentView: View? = null
    private var overlayView: View? = null
    private var badgeImage: ImageView? = null
    /**
     * When true, bind keeps the current background instead of applying the alternating row colour.
     */
    private var backgroundLocked = false
    private var leftActionsLayout: LinearLayout? = null
    private var rightActionsLayout: LinearLayout? = null
    /**
     * One (card, icon, title) entry per configured left action, in config order; bind reaches them
     * by the same index as the JSON array.
     */
    private val leftActionViews = ArrayList<Triple<ConstraintLayout, ImageView, TextView>>()
    private val rightActionViews = ArrayList<Triple<ConstraintLayout, ImageView, TextView>>()
    /**
     * Width of each action bar in pixels, and the translation distance for a fully open or closed
     * bar; it stays 0 until initSizes runs.
     */
    private var actionWidth = 0f
    /**
     * Final translationX of the left bar when swipeLeft opens it.
     */
    private var edgeMargin = 0f
    /**
     * Stored by either build method and reset at the end of every setOffset call.
     */
    private var itemReleaser: SwipeCallbacks? = null

    override fun setOffset(settledPos: Float) {
        // The duration scales with the distance still to travel: with actionWidth 300 and
        // settledPos 150, 150 / 300 * 200 gives 100 ms.
        var time = (settledPos / actionWidth * ANIMATION_LENGTH_MILLIS).toLong()
        // Distances that are short, zero or negative would give a duration under 20 ms, so they
        // are raised to the 20 ms floor.
        if (time < ANIM_MIN_TIME) {
            time = ANIM_MIN_TIME.toLong()
        }

        // Animate the content view back to its resting position
        if (contentView != null) {
            contentView!!.animate()
                .translationX(0f)
                .setDuration(time)
                .start()
        }

        // Returning the leftActionsLayout
        // Important: Last frame translation is on the margin area (pushed out of view)
        if (leftActionsLayout != null) {
            // The bar slides to +actionWidth, the closed offset that moveOffset and setSelected
            // also use, and is set to GONE when its animation ends.
            leftActionsLayout!!.animate()
                .translationX(actionWidth)
                .setDuration(time)
                .withEndAction {
                    hideLeftActions(this@SwipeViewHolder)
                }
                .start()
        }

        // Returning the rightActionsLayout
        if (rightActionsLayout != null) {
            rightActionsLayout!!.animate()
                .translationX(-actionWidth)
                .setDuration(time)
                .withEndAction {
                    hideRightActions(this@SwipeViewHolder)
                }
                .start()
        }

        // Notify the releaser that this item has been settled
        if (itemReleaser != null) {
            // Called as soon as the animations are started, not when they finish.
            itemReleaser!!.reset()
        }
    }

    /**
     * Positive movePos drags towards the left actions and negative towards the right; the content
     * moves opposite to the sign of movePos.
     */
    override fun moveOffset(movePos: Float) {
        // If there are no actions, don't move anything
        if (!canSwipeLeft() && !canSwipeRight()) {
            // A row with neither bar ignores drags entirely, so its content never moves.
            return
        }

        // Limit the movement range to [-actionWidth, actionWidth]
        // But if they swipe in a direction where the corresponding action bar does not exist, the movement distance will be 0
        var movePosLimited = movePos
        // Clamps to [getLeftWidth, getRightWidth]. Movement towards a side with no action bar is
        // 0. With actionWidth 300, movePos 400 gives 300, and movePos -50 without right actions
        // gives 0.
        movePosLimited = if ((movePos < 0 && !canSwipeRight()) ||
            (movePos > 0 && !canSwipeLeft())
        ) {
            0f
        } else {
            if (movePosLimited > actionWidth) {
                actionWidth
            } else if (movePosLimited < -actionWidth) {
                -actionWidth
            } else {
                movePosLimited
            }
        }

        // Example with actionWidth 300 and clamped value 120: content at -120, left bar at 180,
        // right bar at -420, so only the left bar moves towards its open offset of 0.
        contentView?.translationX = -movePosLimited
        // leftActionsLayout slides in and out on its own, and is offset to its initial position:
        // actionWidth at the closed (0) and 0 at open (actionWidth).
        leftActionsLayout?.translationX = actionWidth - movePosLimited
        // rightActionsLayout serves the same function, but in reverse:
        // -actionWidth at closed (0), and 0 at open (-actionWidth)
        rightActionsLayout?.translationX = -actionWidth - movePosLimited
    }

    /**
     * True only after buildLeftActions received a non-empty array.
     */
    override fun canSwipeLeft(): Boolean {
        return leftActionsLayout != null
    }

    /**
     * Adds a 48dp square at the top right with 8dp start padding, 4dp end padding and 12dp bottom
     * padding. Index 1 places it above the content view at index 0 and below any action bar added
     * afterwards. bind only sets up the expand button when this has run.
     */
    fun addBadgeImage(context: Context) {
        val size = ViewUtils.dpToPxRounded(context, 48)
        val layoutParams = FrameLayout.LayoutParams(size, size, Gravity.TOP or Gravity.RIGHT)
        badgeImage = ImageView(itemView.context)
        badgeImage!!.layoutParams = layoutParams
        val padding = ViewUtils.dpToPxRounded(context, 8)
        badgeImage?.setPadding(padding, 0, padding / 2, padding * 3 / 2)
        badgeImage?.id = ViewIds.badgeImage
        (itemView as FrameLayout).addView(badgeImage, 1)
    }

    /**
     * Returns the negated bar width, the clamp moveOffset applies to negative moves.
     */
    override fun getLeftWidth(): Float {
        return -actionWidth
    }

    override fun getRightWidth(): Float {
        return actionWidth
    }

    /**
     * true shows each existing bar and its cards, puts each bar at its closed offset so the first
     * moveOffset does not jump, and centres the content; false hides both bars and centres the
     * content.
     */
    override fun setSelected(bShow: Boolean) {
        if (bShow) {
            if (canSwipeLeft()) {
                leftActionsLayout?.visibility = View.VISIBLE
                for (action in leftActionViews) {
                    val actionCardView = action.first
                    actionCardView.visibility = View.VISIBLE
                }
                // Starts from the closed offset so the first moveOffset does not jump.
                leftActionsLayout?.translationX = actionWidth
            }

            if (canSwipeRight()) {
                rightActionsLayout?.visibility = View.VISIBLE
                for (action in rightActionViews) {
                    val actionCardView = action.first
                    actionCardView.visibility = View.VISIBLE
                }
                rightActionsLayout?.translationX = -actionWidth
            }

            // Reset the content view to its resting position
            contentView?.translationX = 0f
        } else {
            // Both action layouts are set to GONE in this branch.
            leftActionsLayout?.visibility = View.GONE
            rightActionsLayout?.visibility = View.GONE
            contentView?.translationX = 0f
        }

        itemView.invalidate()
    }

    /**
     * Resolves background, icon and title from the config against itemModel, then wires a click
     * that builds and runs the action from the same config. The card is hidden until
     * setSelected(true) runs.
     */
    fun bindSwipeAction(
        actionConfig: JSONObject,
        action: Triple<ConstraintLayout, ImageView, TextView>,
        theme: Theme,
        itemModel: Content
    ) {
        val actionCardView = action.first
        val background = BindingResolver.resolveTextSource(
            actionCardView.context,
            actionConfig.optString("background"),
            itemModel
        )
        theme.applyBackground(actionCardView.context, actionCardView, background)
        ImageViewBinder.bindImage(
            action.second.context,
            null,
            action.second,
            BindingResolver.parseSource(actionConfig.optString("icon")),
            itemModel,
            ""
        )
        val title = BindingResolver.resolveTextSource(
            action.third.context,
            actionConfig.optString("title"),
            itemModel
        )
        action.third.text = title
        // The listener holds this config and item, so a later bind replaces it with the new item's
        // values.
        actionCardView.setOnClickListener { view ->
            onSwipeActionClick(
                actionConfig,
                itemModel,
                view
            )
        }
        // Cards stay hidden until setSelected(true) makes them visible.
        actionCardView.visibility = View.GONE
        // Each bound card also resets the content to its resting position, clearing any offset
        // left on a reused row.
        contentView?.translationX = 0f
    }

    override fun canSwipeRight(): Boolean {
        return rightActionsLayout != null
    }

    /**
     * Animates the content to -actionWidth and the left bar to edgeMargin; nothing happens when
     * the row has no left bar.
     */
    override fun swipeLeft(settledPos: Float) {
        if (!canSwipeLeft()) {
            return
        }

        // Here the 20 floor applies to settledPos before the division, not to the result: with
        // actionWidth 300 and settledPos 10, 20 / 300 * 200 gives 13 ms.
        val time = ((if (settledPos < ANIM_MIN_TIME.toFloat()) ANIM_MIN_TIME
            .toFloat() else settledPos) / actionWidth * ANIMATION_LENGTH_MILLIS
                ).toLong()
        contentView?.animate()
            ?.translationX(-actionWidth)
            ?.setDuration(time)
            ?.start()
        leftActionsLayout!!.animate()
            .translationX(edgeMargin)
            .setDuration(time)
            .start()
    }

    /**
     * Mirror of swipeLeft: the content moves to +actionWidth and the right bar to 0, with the
     * duration derived the same way.
     */
    override fun swipeRight(settledPos: Float) {
        if (!canSwipeRight()) {
            return
        }

        val time = ((if (settledPos < ANIM_MIN_TIME.toFloat()) ANIM_MIN_TIME
            .toFloat() else settledPos) / actionWidth * ANIMATION_LENGTH_MILLIS
                ).toLong()
        contentView?.animate()
            ?.translationX(actionWidth)
            ?.setDuration(time)
            ?.start()
        rightActionsLayout!!.animate()
            .translationX(0f)
            .setDuration(time)
            .start()
    }

    /**
     * Fills one row for the item at position. Action configs are paired with the cards by index,
     * so each array must have no more entries than the cards its build method made; otherwise the
     * list lookup throws.
     */
    fun bind(
        itemModel: Content,
        controller: ListController,
        position: Int,
        theme: Theme,
        ltHandler: ExpandableRowHelper,
        cntBinder: Binder
    ) {
        if (!backgroundLocked) {
            // Even positions use tableBackground and odd ones tableBackgroundAlt: position 4 gets
            // the first and position 5 the second.
            val colorKey = if (position % 2 == 0) "tableBackground" else "tableBackgroundAlt"
            theme.applyPressableBackground(controller.getContext(), itemView, colorKey)
        }

        ltHandler.applyRowHeight(itemView as FrameLayout, itemModel)
        // The expand button is set up only on rows that added a badge image.
        if (badgeImage != null) {
            ltHandler.setupExpandButton(itemView, itemModel, position)
        }

        cntBinder.bind(controller.getContext(), contentView, itemModel)

        // swipeleftactions fills leftActionViews and swiperightactions fills rightActionViews,
        // each card in the same order as its config.
        val leftactions = controller.getListConfig().optJSONArray("swipeleftactions")
        if (leftactions != null && leftactions.length() > 0) {
            for (i2 in 0 until leftactions.length()) {
                val actionConfig = leftactions.optJSONObject(i2)
                val action = leftActionViews[i2]
                bindSwipeAction(actionConfig, action, theme, itemModel)
            }
        }
        val rightactions = controller.getListConfig().optJSONArray("swiperightactions")
        if (rightactions != null && rightactions.length() > 0) {
            for (i1 in 0 until rightactions.length()) {
                val actionConfig = rightactions.optJSONObject(i1)
                val action = rightActionViews[i1]
                bindSwipeAction(actionConfig, action, theme, itemModel)
            }
        }
    }

    /**
     * Builds the left bar once per holder: one inflated card per array entry, each title coloured
     * and fonted from the swipeActionText theme key. The bar is as wide as actionWidth, is GONE at
     * first and is added as the last child, so it draws over the content.
     */
    fun buildLeftActions(leftactions: JSONArray?, releaser: SwipeCallbacks, theme: Theme) {
        // Stored even when there are no actions, so setOffset still notifies it.
        itemReleaser = releaser
        if (leftactions != null && leftactions.length() > 0) {
            leftActionsLayout = LinearLayout(itemView.context)
            leftActionsLayout!!.visibility = View.GONE
            val layoutParams = FrameLayout.LayoutParams(
                actionWidth.toInt(),
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            leftActionsLayout!!.layoutParams = layoutParams
            leftActionsLayout!!.orientation = LinearLayout.HORIZONTAL

            val inflater = LayoutInflater.from(itemView.context)
            // Cleared so a rebuild holds only the new cards and indices stay aligned with the
            // config array.
            leftActionViews.clear()
            val actionCount = leftactions.length()
            for (i in 0 until actionCount) {
                // Inflated with attachToRoot false, so the card receives the bar's layout params
                // and is then added explicitly.
                val cardView = inflater
                    .inflate(LayoutIds.swipeAction, leftActionsLayout, false)
                val actionCardView = cardView as ConstraintLayout
                leftActionsLayout!!.addView(actionCardView)
                // The swipeAction layout must contain both ids; a missing view throws here.
                val actionImage = actionCardView.findViewById<ImageView>(ViewIds.swipeActionIcon)!!
                val actionTitle = actionCardView.findViewById<TextView>(ViewIds.swipeActionTitle)!!
                actionTitle.setTextColor(theme.getColor("swipeActionText"))
                theme.applyFont(actionTitle, "swipeActionText")
                leftActionViews.add(Triple(actionCardView, actionImage, actionTitle))
            }

            (itemView as FrameLayout).addView(leftActionsLayout)
        }
    }

    /**
     * Same as buildLeftActions for the right side: it fills rightActionsLayout and
     * rightActionViews from the right action array.
     */
    fun buildRightActions(rightActions: JSONArray?, releaser: SwipeCallbacks, theme: Theme) {
        itemReleaser = releaser
        if (rightActions != null && rightActions.length() > 0) {
            rightActionsLayout = LinearLayout(itemView.context)
            rightActionsLayout!!.visibility = View.GONE
            val layoutParams = FrameLayout.LayoutParams(
                actionWidth.toInt(), ViewGroup.LayoutParams.MATCH_PARENT
            )
            rightActionsLayout!!.layoutParams = layoutParams
            rightActionsLayout!!.orientation = LinearLayout.HORIZONTAL

            val inflater = LayoutInflater.from(itemView.context)
            rightActionViews.clear()
            val actionCount = rightActions.length()
            for (i in 0 until actionCount) {
                val cardView =
                    inflater.inflate(LayoutIds.swipeAction, rightActionsLayout, false)
                val actionCardView = cardView as ConstraintLayout
                rightActionsLayout!!.addView(actionCardView)
                val actionImage = actionCardView.findViewById<ImageView>(ViewIds.swipeActionIcon)!!
                val actionTitle = actionCardView.findViewById<TextView>(ViewIds.swipeActionTitle)!!
                actionTitle.setTextColor(theme.getColor("swipeActionText"))
                theme.applyFont(actionTitle, "swipeActionText")
                rightActionViews.add(Triple(actionCardView, actionImage, actionTitle))
            }

            (itemView as FrameLayout).addView(rightActionsLayout)
        }
    }

    /**
     * The content goes in at index 0, beneath every other child.
     */
    fun setContentView(contentView: View?) {
        (itemView as FrameLayout).addView(contentView, 0)
        this.contentView = contentView
        // Searched after the content is attached, so an overlay inside the content view is found.
        this.overlayView = itemView.findViewById(ViewIds.overlay)
    }

    fun setOverlayVisible(visible: Boolean) {
        overlayView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBackgroundLocked(locked: Boolean) {
        this.backgroundLocked = locked
    }

    /**
     * The listener receives the position passed here, not the holder's current adapter position,
     * so it must be called again when the row moves.
     */
    fun setItemClickListener(enabled: Boolean, position: Int, listener: ItemClickListener) {
        if (enabled) {
            itemView.setOnClickListener { view ->
                dispatchItemClick(listener, position, view)
            }
        } else {
            itemView.setOnClickListener(null)
        }
    }

    fun setItemLongClickListener(
        enabled: Boolean,
        position: Int,
        listener: ItemLongClickListener
    ) {
        if (enabled) {
            itemView.setOnLongClickListener { view ->
                dispatchItemLongClick(listener, position, view)
            }
        } else {
            itemView.setOnLongClickListener(null)
        }
    }

    /**
     * Resolves type, value and override text from the config against the item and hands them to
     * BadgePopulator for this row's view.
     */
    fun bindBadge(controller: ListController, badgeConfig: JSONObject, itemModel: Content) {
        val context = controller.getContext()
        val badgeType = BadgeType.fromString(
            BindingResolver.resolveTextSource(context, badgeConfig.optString("type"), itemModel)
        )
        val value = BindingResolver.resolveTextSource(
            context,
            badgeConfig.optString("value"),
            itemModel
        )
        val overrideText = BindingResolver.resolveTextSource(
            context,
            badgeConfig.optString("override"),
            itemModel
        )
        BadgePopulator.populateBadge(itemView, badgeType, value, overrideText)
    }

    /**
     * The parent must already be laid out: with width 1080 px and 24dp equal to 72 px, actionWidth
     * is 1008; a parent width of 0 makes it negative.
     */
    fun initSizes(parent: View) {
        // The actions span the row width minus a 24dp edge margin
        val margins: Int = ViewUtils.dpToPxRounded(parent.context, 24)
        edgeMargin = margins.toFloat()
        actionWidth = parent.width - edgeMargin
    }

    /**
     * Receives the position captured in setItemClickListener.
     */
    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    interface ItemLongClickListener {
        fun onItemLongClick(position: Int): Boolean
    }

    companion object {
        /**
         * Time for a bar to travel its full width; shorter distances get a proportional share of
         * it.
         */
        private const val ANIMATION_LENGTH_MILLIS = 200f
        /**
         * Serves as a floor in milliseconds in setOffset and as a floor in pixels of distance in
         * swipeLeft and swipeRight.
         */
        private const val ANIM_MIN_TIME = 20

        /**
         * Reads the holder's bar at the moment the animation ends, so it hides whatever bar the
         * holder holds then.
         */
        private fun hideLeftActions(holder: SwipeViewHolder) {
            holder.leftActionsLayout?.visibility = View.GONE
        }

        private fun hideRightActions(holder: SwipeViewHolder) {
            holder.rightActionsLayout?.visibility = View.GONE
        }

        private fun onSwipeActionClick(sicfg: JSONObject, itemModel: Content, view: View) {
            val actionconfig = ActionBuilder().fromJson(
                view.context, sicfg, itemModel, false
            )
            // fromJson must return a non-null builder here; the built action runs right away with
            // the clicked view's context.
            actionconfig!!.build(view.context).execute(view.context)
        }

        /**
         * The clicked view is not used; only the stored position is passed on.
         */
        private fun dispatchItemClick(listener: ItemClickListener, position: Int, v: View) {
            listener.onItemClick(position)
        }

        private fun dispatchItemLongClick(listener: ItemLongClickListener, position: Int, v: View): Boolean {
            return listener.onItemLongClick(position)
        }
    }
}
