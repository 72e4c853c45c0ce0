/*
 * Accessibility delegate that reports a NestedScrollView as a ScrollView. Its events carry the
 * scroll position and range. Its node info offers only the scroll directions possible at the
 * moment, and its scroll actions move the view by one visible page, kept within the scroll range.
 * The view passed in must be a NestedScrollView, because the methods cast it.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import androidx.core.widget.NestedScrollView;

public final class ScrollViewAccessibilityDelegate extends AccessibilityDelegateCompat {
    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(view, event);
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        event.setClassName(ScrollView.class.getName());
        // The scroll range is 0 when the content fits, so such a view is reported as not
        // scrollable.
        boolean scrollable = nestedScrollView.getScrollRange() > 0;
        event.setScrollable(scrollable);
        event.setScrollX(nestedScrollView.getScrollX());
        event.setScrollY(nestedScrollView.getScrollY());
        event.setMaxScrollX(nestedScrollView.getScrollX());
        event.setMaxScrollY(nestedScrollView.getScrollRange());
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
        AccessibilityNodeInfo compat = info.unwrap();
        // The wrapped platform node is filled first, so the class name and actions set below take
        // precedence.
        this.a.onInitializeAccessibilityNodeInfo(view, compat);
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        compat.setClassName(ScrollView.class.getName());
        // A disabled view keeps the class name but gets no scrollable flag and no scroll actions.
        if (!nestedScrollView.isEnabled()) {
            return;
        }
        int scrollRange = nestedScrollView.getScrollRange();
        if (scrollRange > 0) {
            compat.setScrollable(true);
            int scrollY = nestedScrollView.getScrollY();
            // Example: with a range of 500, scrollY 0 offers only forward and down, 200 offers
            // both directions, and 500 offers only backward and up.
            if (scrollY > 0) {
                info.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                info.addAction(AccessibilityActionCompat.ACTION_SCROLL_UP);
            }
            int scrollY1 = nestedScrollView.getScrollY();
            if (scrollY1 < scrollRange) {
                info.addAction(AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                info.addAction(AccessibilityActionCompat.ACTION_SCROLL_DOWN);
            }
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle args) {
        if (super.performAccessibilityAction(view, action, args)) {
            return true;
        }
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        if (!nestedScrollView.isEnabled()) {
            return false;
        }
        int height = nestedScrollView.getHeight();
        Rect globalVisibleRect = new Rect();
        boolean isIdentity = nestedScrollView.getMatrix().isIdentity();
        // When the view has no transform and part of it is on screen, the visible height replaces
        // the layout height, so one page matches what is actually shown; with any transform the
        // full height is used.
        if (isIdentity && nestedScrollView.getGlobalVisibleRect(globalVisibleRect)) {
            height = globalVisibleRect.height();
        }
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
            // Example: visible height 800, padding 20 at top and bottom, scrollY 100 and range
            // 1000 give a page of 760 and a target of min(860, 1000) = 860.
            int viewportHeight = height - nestedScrollView.getPaddingBottom() - nestedScrollView.getPaddingTop();
            int scrollRange = nestedScrollView.getScrollRange();
            int targetScrollY = Math.min(nestedScrollView.getScrollY() + viewportHeight, scrollRange);
            // When the view is already at the end of the range there is nothing to scroll, and the
            // action is reported as unhandled.
            if (targetScrollY == nestedScrollView.getScrollY()) {
                return false;
            }
            // The arguments are offsets from the current scroll position: x back to 0, and y to
            // the target.
            nestedScrollView.n(0 - nestedScrollView.getScrollX(), targetScrollY - nestedScrollView.getScrollY(), true);
            return true;
        }
        // Backward and scroll-up share this branch; forward is handled above, and scroll-down
        // below with the same page math as forward.
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD || action == android.R.id.accessibilityActionScrollUp) {
            int viewportHeight = height - nestedScrollView.getPaddingBottom() - nestedScrollView.getPaddingTop();
            // Backward scrolling stops at 0: scrollY 300 with a page of 760 targets max(-460, 0) =
            // 0.
            int targetScrollY = Math.max(nestedScrollView.getScrollY() - viewportHeight, 0);
            if (targetScrollY == nestedScrollView.getScrollY()) {
                return false;
            }
            nestedScrollView.n(0 - nestedScrollView.getScrollX(), targetScrollY - nestedScrollView.getScrollY(), true);
            return true;
        }
        // Any action this delegate does not recognise is reported as unhandled.
        if (action != android.R.id.accessibilityActionScrollDown) {
            return false;
        }
        int viewportHeight = height - nestedScrollView.getPaddingBottom() - nestedScrollView.getPaddingTop();
        int scrollRange = nestedScrollView.getScrollRange();
        int targetScrollY = Math.min(nestedScrollView.getScrollY() + viewportHeight, scrollRange);
        if (targetScrollY == nestedScrollView.getScrollY()) {
            return false;
        }
        nestedScrollView.n(0 - nestedScrollView.getScrollX(), targetScrollY - nestedScrollView.getScrollY(), true);
        return true;
    }
}
