/*
 * Turns horizontal drags on RecyclerView rows into swipe states for rows that implement
 * SwipeableItem, holding one selected row and one gesture's touch state in its fields. attachTo
 * installs a single item-touch listener. Its intercept step records the down point, promotes a row
 * to selected after a short horizontal drag and claims the gesture once swipeState becomes
 * SWIPING, after which onTouchEvent moves the row's offset. trackSwipe and flagSwipe decide when a
 * drag counts as swiping, and on lift or cancel settleSwipe uses distance and fling velocity to
 * leave the row swiped left, swiped right or back at rest.
 */
package swipe

import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import androidx.recyclerview.widget.RecyclerView
import app.core.ViewUtils
import swipe.SwipeableItem.SwipeState
import kotlin.math.abs

/**
 * Touch listener that tracks swipe gestures on RecyclerView items.
 */
class SwipeTouchHandler(context: Context) : SwipeCallbacks {
    /**
     * Threshold that deltaX must pass before flagSwipe enters SWIPING; it also sets how far a drag
     * must come back before a swiped row moves again.
     */
    private var slop: Float = ViewUtils.dpToPxRounded(context, 35).toFloat()
    /**
     * Touching this row again resumes from its swipe state; touching any other row restarts at
     * ACTIVATED.
     */
    private var selectedItem: RecyclerView.ViewHolder? = null
    private var recyclerView: RecyclerView? = null
    private var touchedItem: RecyclerView.ViewHolder? = null
    private var downX = 0f
    private var downY = 0f
    /**
     * downX minus the current x, so a positive value means the finger moved left of where it went
     * down.
     */
    private var deltaX = 0f
    /**
     * Pixels per second from computeCurrentVelocity(1000); positive means moving right, as
     * VelocityTracker reports it.
     */
    private var velocityX = 0f
    private var velocityTracker: VelocityTracker? = null

    enum class SwipeDirection {LEFT, NEUTRAL, RIGHT}

    /**
     * How the selected row stood when the gesture began: LEFT or RIGHT if it was already swiped
     * that way, otherwise NEUTRAL. It picks the formulas in flagSwipe, onTouchEvent and both swipe
     * results.
     */
    private var direction = SwipeDirection.NEUTRAL
    private var swipeState: SwipeState? = null

    /**
     * Only forgets the selected row; swipeState, offsets and the tracker stay as they are, and the
     * next down on any row starts at ACTIVATED.
     */
    override fun reset() {
        clearSelection()
    }

    private val touchListener: RecyclerView.OnItemTouchListener = object : RecyclerView.OnItemTouchListener {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            when (e.action) {
                // Each down starts a fresh velocity tracker; a down on empty space leaves
                // touchedItem null, so the move and up branches ignore the rest of that gesture.
                MotionEvent.ACTION_DOWN -> {
                    downX = e.x
                    downY = e.y
                    val child = rv.findChildViewUnder(downX, downY)
                    touchedItem = if (child != null) rv.getChildViewHolder(child) else null
                    if (touchedItem != null) {
                        startVelocityTracking()
                        velocityTracker!!.addMovement(e)
                        if (touchedItem != selectedItem) {
                            swipeState = SwipeState.ACTIVATED
                            direction = SwipeDirection.NEUTRAL
                        } else {
                            if (swipeState == SwipeState.SWIPED_LEFT) {
                                direction = SwipeDirection.LEFT
                            } else if (swipeState == SwipeState.SWIPED_RIGHT) {
                                direction = SwipeDirection.RIGHT
                            } else {
                                direction = SwipeDirection.NEUTRAL
                            }
                        }
                    }
                }

                // Once the gesture has been intercepted, up and cancel arrive in onTouchEvent
                // instead.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (touchedItem != null) {
                        touchedItem = null
                        settleSwipe()
                    }
                }

                MotionEvent.ACTION_MOVE -> {

                    // A row is promoted only after moving more than 20 pixels in a direction it
                    // allows, e.g. down at x 300 and a move to 275 for a row that can swipe left,
                    // since 275 + 20 < 300.
                    if (touchedItem != null && swipeState == SwipeState.ACTIVATED) {
                        val touched = touchedItem as? SwipeableItem
                        if (touched != null && ((touched.canSwipeLeft() && e.x + 20 < downX) ||
                            (touched.canSwipeRight() && e.x - 20 > downX))
                        ) {
                            selectItem(e)
                            velocityTracker!!.addMovement(e)
                        } else {
                            // Returning false leaves the events with the child views until a drag
                            // qualifies.
                            return swipeState == SwipeState.SWIPING;
                        }
                    } else {
                        val item = selectedItem
                        if (item != null && touchedItem == item && item is SwipeableItem) {
                            trackSwipe(e, item)
                        }
                    }
                }

                else -> {}
            }
            // Returning true once SWIPING makes RecyclerView send the rest of the gesture to
            // onTouchEvent.
            return swipeState == SwipeState.SWIPING;
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) {
                touchedItem = null
                settleSwipe()
            } else {
                val item = selectedItem
                if (e.action == MotionEvent.ACTION_MOVE && item is SwipeableItem) {
                    trackSwipe(e, item)
                    if (swipeState == SwipeState.SWIPING) {
                        // From rest the offset follows deltaX. Passing leftWidth switches to
                        // SWIPED_LEFT, which stops offset updates until flagSwipe sees deltaX fall
                        // back by slop, e.g. with leftWidth 200 and slop 70 the row stops above
                        // 200 and moves again below 130.
                        if (direction == SwipeDirection.NEUTRAL) {
                            item.moveOffset(deltaX)
                            if (deltaX > item.leftWidth) {
                                swipeState = SwipeState.SWIPED_LEFT
                            } else if (deltaX < item.rightWidth) {
                                swipeState = SwipeState.SWIPED_RIGHT
                            }
                        } else if (direction == SwipeDirection.LEFT) {
                            // From a left-swiped row the offset starts at leftWidth and shifts by
                            // deltaX; dragging further left keeps SWIPED_LEFT, and dragging right
                            // by more than leftWidth returns to SELECTED.
                            item.moveOffset(deltaX + item.leftWidth)
                            if (deltaX > 0) {
                                swipeState = SwipeState.SWIPED_LEFT
                            } else if (deltaX < -item.leftWidth) {
                                swipeState = SwipeState.SELECTED
                            }
                        } else if (direction == SwipeDirection.RIGHT) {
                            item.moveOffset(deltaX + item.rightWidth)
                            if (deltaX < 0) {
                                swipeState = SwipeState.SWIPED_RIGHT
                            } else if (deltaX > -item.rightWidth) {
                                swipeState = SwipeState.SELECTED
                            }
                        }
                    }
                }
            }
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }

    /**
     * Rows that can swipe neither way are not tracked. A move counts only while vertical travel is
     * under half the horizontal, e.g. 40 across and 15 down qualifies, 40 across and 25 down does
     * not.
     */
    private fun trackSwipe(e: MotionEvent, item: SwipeableItem) {
        if (item.canSwipeLeft() || item.canSwipeRight()) {
            velocityTracker!!.addMovement(e)
            velocityTracker!!.computeCurrentVelocity(1000)
            velocityX = velocityTracker!!.xVelocity
            deltaX = downX - e.x
            if (abs(downY - e.y) < abs(deltaX / 2)) {
                flagSwipe(item)
            }
        }
    }

    /**
     * Once swiping, the state stays SWIPING for the rest of the drag. Otherwise the threshold
     * depends on the starting direction, e.g. from rest with slop 70 a selected row that can swipe
     * left starts swiping once deltaX exceeds 70.
     */
    private fun flagSwipe(item: SwipeableItem) {
        if (swipeState == SwipeState.SWIPING) {
            return
        }
        if (direction == SwipeDirection.NEUTRAL) {
            if (swipeState == SwipeState.SELECTED &&
                ((item.canSwipeLeft() && deltaX > slop) ||
                        (item.canSwipeRight() && deltaX < -slop))
            ) {
                swipeState = SwipeState.SWIPING
            } else if (swipeState == SwipeState.SWIPED_LEFT &&
                deltaX < item.leftWidth - slop
            ) {
                swipeState = SwipeState.SWIPING
            } else if (swipeState == SwipeState.SWIPED_RIGHT &&
                deltaX > item.rightWidth + slop
            ) {
                swipeState = SwipeState.SWIPING
            }
        } else if (direction == SwipeDirection.LEFT) {
            if (swipeState == SwipeState.SELECTED &&
                deltaX > slop - item.leftWidth
            ) {
                swipeState = SwipeState.SWIPING
            } else if (swipeState == SwipeState.SWIPED_LEFT && deltaX > slop) {
                swipeState = SwipeState.SWIPING
            }
        } else if (direction == SwipeDirection.RIGHT) {
            if (swipeState == SwipeState.SELECTED &&
                deltaX > slop - item.rightWidth
            ) {
                swipeState = SwipeState.SWIPING
            } else if (swipeState == SwipeState.SWIPED_RIGHT && deltaX < -slop) {
                swipeState = SwipeState.SWIPING
            }
        }
    }

    /**
     * A row that never started swiping is put back at offset leftWidth.
     */
    private fun settleSwipe() {
        val item = selectedItem
        if (item is SwipeableItem) {
            if (swipeState == SwipeState.SWIPING) {
                // Left is tried first, so when both results qualify the row ends SWIPED_LEFT.
                var leftSwipe = leftSwipeResult()
                if (item.canSwipeLeft() && leftSwipe.first) {
                    item.swipeLeft(leftSwipe.second)
                    swipeState = SwipeState.SWIPED_LEFT
                } else {
                    var rightSwipe = rightSwipeResult()
                    if (item.canSwipeRight() && rightSwipe.first) {
                        item.swipeRight(rightSwipe.second)
                        swipeState = SwipeState.SWIPED_RIGHT
                    } else {
                        // Uses the left result's move, so from NEUTRAL the offset ends at deltaX
                        // and from LEFT at leftWidth plus deltaX.
                        item.setOffset(item.leftWidth - leftSwipe.second)
                        selectedItem = null
                        swipeState = SwipeState.SELECTED
                    }
                }
            } else {
                item.setOffset(item.leftWidth)
            }
        }
    }

    /**
     * move is the distance still short of the swiped-left point, and a fling to the left raises
     * the limit by a third of its speed. From NEUTRAL with leftWidth 200 and deltaX 150, move is
     * 50; velocityX -300 gives limit 100, so the swipe completes. With no velocity, move must be
     * below zero.
     */
    private fun leftSwipeResult(): kotlin.Pair<Boolean, Float> {
        var move = 0f
        if (direction == SwipeDirection.NEUTRAL) {
            move = (selectedItem as SwipeableItem).leftWidth - deltaX
        } else if (direction == SwipeDirection.LEFT) {
            move = -deltaX
        }
        return kotlin.Pair(move < (-velocityX / 3), move)
    }

    /**
     * Mirror of leftSwipeResult using rightWidth and positive velocity; from direction LEFT the
     * move is 0.
     */
    private fun rightSwipeResult(): kotlin.Pair<Boolean, Float> {
        var move = 0f
        if (direction == SwipeDirection.NEUTRAL) {
            move = deltaX - (selectedItem as SwipeableItem).rightWidth
        } else if (direction == SwipeDirection.RIGHT) {
            move = deltaX
        }
        return kotlin.Pair(move < (velocityX / 3), move)
    }

    /**
     * Only a different row changes selection. The previous row, if swipeable, is moved to half its
     * leftWidth before the new one is marked selected.
     */
    private fun selectItem(e: MotionEvent) {
        if (touchedItem != selectedItem) {
            val previous = selectedItem
            if (previous is SwipeableItem) {
                previous.setOffset(previous.leftWidth / 2)
            }
            selectedItem = touchedItem
            swipeState = SwipeState.SELECTED
            val current = selectedItem
            if (current is SwipeableItem) {
                current.setSelected(true)
            }
        }
    }

    // attach/detach recyclerview
    private fun registerListener() {
        recyclerView?.addOnItemTouchListener(touchListener);
    }

    /**
     * Attaching to the same view does nothing, so the listener is never added twice; moving to
     * another view first removes it from the old one and drops the tracker.
     */
    fun attachTo(rv: RecyclerView) {
        if (recyclerView === rv) {
            return
        }
        if (recyclerView != null) {
            detach()
        }
        recyclerView = rv
        registerListener()
    }

    private fun clearSelection() {
        if (selectedItem != null) {
            selectedItem = null
        }
    }

    private fun detach() {
        recyclerView?.removeOnItemTouchListener(touchListener)
        stopVelocityTracking()
    }

    /**
     * Any previous tracker is recycled before a new one is obtained, so at most one is held.
     */
    private fun startVelocityTracking() {
        if (velocityTracker != null) {
            velocityTracker!!.recycle()
        }
        velocityTracker = VelocityTracker.obtain()
    }

    private fun stopVelocityTracking() {
        if (velocityTracker != null) {
            velocityTracker!!.recycle()
            velocityTracker = null
        }
    }
}
