/*
 * Wraps platform accessibility actions so each one carries an integer id and a non-null action
 * object, and builds a table of instances at class load for the standard bit ids and the
 * android.R.id actions. Actions that exist only on newer platform levels are chosen by
 * Build.VERSION.SDK_INT; on older levels the instance falls back to a plain action built from the
 * id. Equality and hashing use only the wrapped action, while toString resolves a readable name
 * from the id and falls back to the action's label.
 */
package unnamed;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityActionCompat {
   public static final AccessibilityActionCompat ACTION_SCROLL_IN_DIRECTION;
   public static final AccessibilityActionCompat SCROLL_BACKWARD;
   public static final AccessibilityActionCompat SCROLL_DOWN;
   public static final AccessibilityActionCompat SCROLL_FORWARD;
   public static final AccessibilityActionCompat SCROLL_TO_POSITION;
   public static final AccessibilityActionCompat SCROLL_UP;
   /**
    * Integer id given to the constructor; toString uses it to look up a name, but equals and
    * hashCode ignore it.
    */
   public final int mActionId;
   /**
    * Platform action object; never null after construction because the constructor builds one from
    * the id when none is passed.
    */
   public final Object mAction;

   static {
      // The plain ids here are single bits (1, 2, 4 … 2097152); passing null makes the constructor
      // wrap a new action, e.g. id 4096 becomes new AccessibilityAction(4096, null).
      new AccessibilityActionCompat(null, 1, null);
      new AccessibilityActionCompat(null, 2, null);
      new AccessibilityActionCompat(null, 4, null);
      new AccessibilityActionCompat(null, 8, null);
      new AccessibilityActionCompat(null, 16, null);
      new AccessibilityActionCompat(null, 32, null);
      new AccessibilityActionCompat(null, 64, null);
      new AccessibilityActionCompat(null, 128, null);
      new AccessibilityActionCompat(null, 256, SetTextArgs.class);
      new AccessibilityActionCompat(null, 512, SetTextArgs.class);
      new AccessibilityActionCompat(null, 1024, ScrollArgs.class);
      new AccessibilityActionCompat(null, 2048, ScrollArgs.class);
      SCROLL_FORWARD = new AccessibilityActionCompat(null, 4096, null);
      SCROLL_BACKWARD = new AccessibilityActionCompat(null, 8192, null);
      new AccessibilityActionCompat(null, 16384, null);
      new AccessibilityActionCompat(null, 32768, null);
      new AccessibilityActionCompat(null, 65536, null);
      new AccessibilityActionCompat(null, 131072, SelectionArgs.class);
      new AccessibilityActionCompat(null, 262144, null);
      new AccessibilityActionCompat(null, 524288, null);
      new AccessibilityActionCompat(null, 1048576, null);
      new AccessibilityActionCompat(null, 2097152, DragArgs.class);
      // From here on the id comes from android.R.id and the platform's predefined action object is
      // passed in directly.
      new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN,
            android.R.id.accessibilityActionShowOnScreen, null);
      SCROLL_TO_POSITION = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION,
            android.R.id.accessibilityActionScrollToPosition, ScrollToPositionArgs.class);
      SCROLL_UP = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP,
            android.R.id.accessibilityActionScrollUp, null);
      new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT,
            android.R.id.accessibilityActionScrollLeft, null);
      SCROLL_DOWN = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN,
            android.R.id.accessibilityActionScrollDown, null);
      new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT,
            android.R.id.accessibilityActionScrollRight, null);
      // Each check below short-circuits, so a newer constant is read only on a platform level that
      // has it; otherwise null is passed and the constructor builds an action from the id, e.g. on
      // SDK 28 the page-up entry becomes new
      // AccessibilityAction(android.R.id.accessibilityActionPageUp, null).
      int sdk = Build.VERSION.SDK_INT;
      new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP : null,
            android.R.id.accessibilityActionPageUp, null);
      new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN : null,
            android.R.id.accessibilityActionPageDown, null);
      new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT : null,
            android.R.id.accessibilityActionPageLeft, null);
      new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT : null,
            android.R.id.accessibilityActionPageRight, null);
      new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK,
            android.R.id.accessibilityActionContextClick, null);
      new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS,
            android.R.id.accessibilityActionSetProgress, ProgressArgs.class);
      new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW,
            android.R.id.accessibilityActionMoveWindow, MoveWindowArgs.class);
      new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP,
            android.R.id.accessibilityActionShowTooltip, null);
      new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP,
            android.R.id.accessibilityActionHideTooltip, null);
      new AccessibilityActionCompat(sdk >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null,
            android.R.id.accessibilityActionPressAndHold, null);
      new AccessibilityActionCompat(sdk >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null,
            android.R.id.accessibilityActionImeEnter, null);
      new AccessibilityActionCompat(sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null,
            android.R.id.accessibilityActionDragStart, null);
      new AccessibilityActionCompat(sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null,
            android.R.id.accessibilityActionDragDrop, null);
      new AccessibilityActionCompat(sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null,
            android.R.id.accessibilityActionDragCancel, null);
      new AccessibilityActionCompat(sdk >= 33 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null,
            android.R.id.accessibilityActionShowTextSuggestions, null);
      // The scroll-in-direction action is obtained through AccessibilityApi34 rather than a direct
      // constant, and only at SDK 34 or above.
      ACTION_SCROLL_IN_DIRECTION = new AccessibilityActionCompat(sdk >= 34 ? AccessibilityApi34.scrollInDirectionAction() : null,
            android.R.id.accessibilityActionScrollInDirection, null);
      int versionFlag = VersionFlags.FULL_VERSION;
      // This entry also requires Build.VERSION.SDK_INT_FULL to reach at least 3600001, so SDK 36
      // alone is not enough; its id is given as a raw integer.
      new AccessibilityActionCompat(sdk >= 36 && (sdk < 36 ? sdk * 100000 : Build.VERSION.SDK_INT_FULL) >= 3600001
            ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_EXTENDED_SELECTION : null, 16908383, null);
   }

   /**
    * Stores the id and action; a null action is replaced by a new platform AccessibilityAction
    * with this id and no label.
    */
   public AccessibilityActionCompat(Object action, int actionId, Class argumentsClass) {
      this.mActionId = actionId;
      if (action == null) {
         action = new AccessibilityNodeInfo.AccessibilityAction(actionId, null);
      }

      this.mAction = action;
   }

   /**
    * Two instances are equal when their wrapped actions are equal; mActionId is not compared, and
    * null or any other type gives false. The null branch treats two null actions as equal.
    */
   public boolean equals(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof AccessibilityActionCompat)) {
         return false;
      } else {
         Object otherAction = ((AccessibilityActionCompat)other).mAction;
         Object action = this.mAction;
         if (action == null) {
            if (otherAction != null) {
               return false;
            }
         } else if (!action.equals(otherAction)) {
            return false;
         }

         return true;
      }
   }

   /**
    * Stays consistent with equals by hashing only the wrapped action, with 0 for null.
    */
   public int hashCode() {
      Object action = this.mAction;
      int hash;
      if (action != null) {
         hash = action.hashCode();
      } else {
         hash = 0;
      }

      return hash;
   }

   /**
    * Builds "AccessibilityActionCompat: " plus the resolved name; when ActionNameResolver gives
    * ACTION_UNKNOWN and the action has a label, the label is used, e.g. a custom action labelled
    * Archive prints "AccessibilityActionCompat: Archive".
    */
   public String toString() {
      StringBuilder builder = new StringBuilder("AccessibilityActionCompat: ");
      String name = ActionNameResolver.nameOf(this.mActionId);
      if (name.equals("ACTION_UNKNOWN")) {
         // Assumes mAction is a platform AccessibilityAction; any other object here throws
         // ClassCastException.
         AccessibilityNodeInfo.AccessibilityAction action = (AccessibilityNodeInfo.AccessibilityAction) this.mAction;
         if (action.getLabel() != null) {
            name = action.getLabel().toString();
         }
      }

      return builder.append(name).toString();
   }
}
