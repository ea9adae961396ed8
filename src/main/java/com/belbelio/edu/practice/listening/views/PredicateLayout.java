/*
 * A flow layout in which onMeasure and onLayout walk the visible children in the same order with
 * the same wrapping rule, so positions placed in onLayout agree with the size that onMeasure
 * reported. onMeasure measures each child and tracks the widest line and the running height.
 * onLayout reuses those measured sizes and only works out positions. GONE children take no space
 * and add no gap.
 */
package com.belbelio.edu.practice.listening.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit.
 * Children keep their own measured size; a child's LayoutParams width and height are not its size
 * but the horizontal gap after it and the vertical gap below its line.
 */
public class PredicateLayout extends ViewGroup {

    public PredicateLayout(Context context) {
        super(context);
    }

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED width, maxWidth is Integer.MAX_VALUE and no line ever wraps;
        // otherwise children are capped at the content width, clamped at 0 when the padding
        // exceeds the given size.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int maxWidth = unbounded ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int childWidthSpec = unbounded ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), MeasureSpec.AT_MOST);
        // Height is left unbounded so that each child reports its natural height.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int lineGap = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = child.getLayoutParams();
            child.measure(childWidthSpec, childHeightSpec);
            int w = child.getMeasuredWidth();
            // The x > 0 test keeps a child wider than maxWidth on a line of its own, instead of
            // starting an empty line before it.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + lineGap;
                lineHeight = 0;
                lineGap = 0;
            }
            usedWidth = Math.max(usedWidth, x + w);
            // The gap is added after the width has been counted, so a trailing gap never enters
            // usedWidth: children 100 and 100 wide with gaps of 20 give a usedWidth of 220, not
            // 240.
            x += w + lp.width;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            // A line's vertical gap is the largest gap among its children, and it is added only
            // when a next line starts, so the last line adds no gap to the height.
            lineGap = Math.max(lineGap, lp.height);
        }

        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an EXACTLY spec override the content size: content 220 wide under
        // EXACTLY 300 measures as 300.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Same walk as onMeasure, over the width this layout was given.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int lineGap = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + lineGap;
                lineHeight = 0;
                lineGap = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            // Children are placed at their measured size and never stretched to the line height,
            // so shorter ones sit at the top of their line.
            child.layout(left, top, left + w, top + h);
            x += w + lp.width;
            lineHeight = Math.max(lineHeight, h);
            lineGap = Math.max(lineGap, lp.height);
        }
    }
}
