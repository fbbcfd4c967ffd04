package com.quamevan.player.discovery.local

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

/**
 * A list row that slides left to show a menu: the first child is the row's content, as wide as the
 * row; the others, the menu, lie to its right. OnSwipeItemTouchListener slides the rows of a list.
 */
class SwipeItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    private var menuWidth = 0

    val isOpen: Boolean
        get() = scrollX > 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val content = getChildAt(0)
        measureChild(content, widthMeasureSpec, heightMeasureSpec)
        val width = View.resolveSize(content.measuredWidth, widthMeasureSpec)
        val height = content.measuredHeight
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        menuWidth = 0
        for (i in 1 until childCount) {
            val menu = getChildAt(i)
            menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, menu.layoutParams.width),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            menuWidth += menu.measuredWidth
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.layout(left, 0, left + child.measuredWidth, child.measuredHeight)
            left += child.measuredWidth
        }
    }

    /** Slides the row by offset pixels from the closed state, within the menu's width. */
    fun slideTo(offset: Int) {
        scrollTo(offset.coerceIn(0, menuWidth), 0)
    }

    fun open() = slideTo(menuWidth)

    fun close() = slideTo(0)

    /**
     * Slides the row under a horizontal drag and lets it snap open or closed; a tap while a row is
     * open closes it instead of reaching the row.
     */
    class OnSwipeItemTouchListener(context: Context) : RecyclerView.OnItemTouchListener {
        private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        private var target: SwipeItemLayout? = null
        private var opened: SwipeItemLayout? = null
        private var downX = 0f
        private var downY = 0f
        private var startScroll = 0
        private var dragging = false
        private var closing = false

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = e.x
                    downY = e.y
                    dragging = false
                    target = rv.findChildViewUnder(e.x, e.y) as? SwipeItemLayout
                    startScroll = target?.scrollX ?: 0
                    val open = opened
                    // a touch beside the open row's menu closes it and goes no further
                    closing = open != null && open.isOpen && !(open === target && e.x >= open.width - open.scrollX)
                    if (closing) {
                        open?.close()
                        opened = null
                        return true
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = e.x - downX
                    val dy = e.y - downY
                    if (target != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true
                        rv.parent?.requestDisallowInterceptTouchEvent(true)
                        return true
                    }
                }
            }
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            if (closing) return
            val row = target ?: return
            when (e.actionMasked) {
                MotionEvent.ACTION_MOVE -> row.slideTo(startScroll - (e.x - downX).toInt())
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (dragging && row.scrollX * 2 > row.menuWidth) {
                        row.open()
                        opened = row
                    } else {
                        row.close()
                    }
                    dragging = false
                }
            }
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }
    }
}
