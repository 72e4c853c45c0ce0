/*
 * Forwards each accessibility callback to a platform View.AccessibilityDelegate, which is the
 * shared default delegate unless one is passed in, and builds a bridge from this object when
 * constructed. Node-info calls unwrap the compat info to the platform object before forwarding. A
 * non-null node provider is wrapped in a ValueHolder. performAccessibilityAction first lets the
 * delegate handle the action. Only if that fails and the action is the clickable-span action does
 * it look up a span stored as a view tag and click it, and only when the span still appears in the
 * host's current accessibility text.
 */
package unnamed;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import com.zaldera.speedifyandroid.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class AccessibilityDelegateCompat {
	/**
	 * One shared platform delegate is used by every instance made with the no-argument
	 * constructor.
	 */
	public static final View.AccessibilityDelegate DEFAULT_DELEGATE = new View.AccessibilityDelegate();
	public final View.AccessibilityDelegate mOriginalDelegate;

	public final AccessibilityDelegateBridge mBridge;

	public AccessibilityDelegateCompat() {
		this(DEFAULT_DELEGATE);
	}

	public AccessibilityDelegateCompat(View.AccessibilityDelegate accessibilityDelegate) {
		mOriginalDelegate = accessibilityDelegate;
		// The bridge is created after mOriginalDelegate is assigned, so the delegate is already
		// set when the bridge receives this instance.
		mBridge = new AccessibilityDelegateBridge(this);
	}

	public void sendAccessibilityEvent(View host, int eventType) {
		mOriginalDelegate.sendAccessibilityEvent(host, eventType);
	}

	public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
		mOriginalDelegate.onInitializeAccessibilityEvent(host, event);
	}

	public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
		// The platform delegate only understands the platform type, so the wrapped node info in
		// info.mInfo is passed instead of the compat object.
		mOriginalDelegate.onInitializeAccessibilityNodeInfo(host, info.mInfo);
	}


	public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
		return mOriginalDelegate.dispatchPopulateAccessibilityEvent(host, event);
	}

	public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
		mOriginalDelegate.onPopulateAccessibilityEvent(host, event);
	}

	public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child,
			AccessibilityEvent event) {
		return mOriginalDelegate.onRequestSendAccessibilityEvent(host, child, event);
	}

	public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
		mOriginalDelegate.sendAccessibilityEventUnchecked(host, event);
	}

	public ValueHolder getAccessibilityNodeProvider(View host) {
		AccessibilityNodeProvider provider =
				mOriginalDelegate.getAccessibilityNodeProvider(host);
		// When the delegate has no provider, this returns null rather than an empty holder.
		if (provider != null) {
			return new ValueHolder(4, provider);
		}
		return null;
	}

	public boolean performAccessibilityAction(View host, int action, Bundle args) {
		List<AccessibilityActionCompat> actions = (List<AccessibilityActionCompat>)
				host.getTag(R.id.tag_accessibility_actions);
		// A host without the actions tag is treated as having no registered actions, so the loop
		// below sees size 0 and does not dereference null.
		if (actions == null) {
			actions = Collections.emptyList();
		}
		// Walks the registered actions up to the requested one.
		for (int i = 0; i < actions.size()
				&& ((AccessibilityNodeInfo.AccessibilityAction) actions.get(i).mAction).getId() != action; i++) {
		}
		boolean result = mOriginalDelegate.performAccessibilityAction(host, action, args);
		// The span fallback runs only when the delegate reported the action unhandled and
		// arguments were supplied.
		if (!result && action == R.id.accessibility_action_clickable_span && args != null) {
			// A missing id yields -1, and spans.get(-1) returns null unless something was stored
			// under -1, so no click happens.
			int id = args.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", -1);
			SparseArray<WeakReference<ClickableSpan>> spans =
					(SparseArray<WeakReference<ClickableSpan>>) host.getTag(R.id.tag_accessibility_clickable_spans);
			if (spans != null) {
				// The span is held weakly, so reference.get() can return null once the span has
				// been collected, and that case also leaves result false.
				WeakReference<ClickableSpan> reference = spans.get(id);
				if (reference != null) {
					ClickableSpan span = reference.get();
					if (span != null) {
						boolean spanPresent = false;
						// The stored span must still be in the host's current text. For example,
						// if the text changed and now holds different ClickableSpans, spanPresent
						// stays false and nothing is clicked.
						CharSequence text = host.createAccessibilityNodeInfo().getText();
						// Non-Spanned text gives a null array, so the loop is skipped and the span
						// counts as absent.
						ClickableSpan[] textSpans = text instanceof Spanned
								? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : null;
						for (int i = 0; textSpans != null && i < textSpans.length; i++) {
							if (span.equals(textSpans[i])) {
								spanPresent = true;
								break;
							}
						}
						if (spanPresent) {
							span.onClick(host);
							result = true;
						}
					}
				}
			}
		}
		return result;
	}

}
