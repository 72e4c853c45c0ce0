/*
 * Computes matching runs between oldItems and newItems with Myers' divide-and-conquer diff, then
 * hands the result to host.sink. Ranges still to compare sit on the pending stack. For each range,
 * forward and backward passes over diagonals grow until they overlap in a middle snake, which
 * records a run of matching items as an Edit and splits the range into the parts before and after
 * it. Ranges with no snake are parked in reusing and recycled as Range objects. The forward and
 * backward arrays are shared by all ranges and go into the DiffResult beside the sorted edits.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DiffTask implements Runnable {
   public final EventDispatcher host;
   public final List oldItems;
   public final List newItems;
   public final int maxEdits;

   public DiffTask(EventDispatcher host, List oldItems, List newItems, int maxEdits) {
      this.host = host;
      this.oldItems = oldItems;
      this.newItems = newItems;
      this.maxEdits = maxEdits;
   }

   @Override
   public final void run() {
      // Item comparison goes through equator.sameContent(x, y), with x a position in oldItems and
      // y one in newItems.
      ValueHolder equator = new ValueHolder(11, this);
      int oldSize = oldItems.size();
      int newSize = newItems.size();
      ArrayList edits = new ArrayList();
      ArrayList pending = new ArrayList();
      Range firstItem = new Range();
      firstItem.oldStart = 0;
      firstItem.oldEnd = oldSize;
      firstItem.newStart = 0;
      firstItem.newEnd = newSize;
      pending.add(firstItem);

      // Sized for the deepest search over the whole lists; for 3 old and 4 new items, half is
      // (3+4+1)/2 = 4, arraySize is 9 and the offset is 4, so diagonals k = -4..4 map to indices
      // 0..8.
      int halfOfMaxPossibleDepth = (oldSize + newSize + 1) / 2;
      int arraySize = halfOfMaxPossibleDepth * 2 + 1;

      // forward[k + offset] holds the furthest x reached from the range's start on diagonal k;
      // backward holds the smallest x reached from its end.
      int[] forward = new int[arraySize];
      int forwardOffset = forward.length / 2;

      int[] backward = new int[arraySize];
      int backwardOffset = backward.length / 2;
      ArrayList reusing = new ArrayList();

      while(!pending.isEmpty()) {
         Range range = (Range)pending.remove(pending.size() - 1);
         Snake snake;
         search: {
            // A range empty on either side has nothing to match; it falls through with no snake
            // and is recycled.
            if (range.oldLength() >= 1 && range.newLength() >= 1) {
               int maxDepth = (range.oldLength() + range.newLength() + 1) / 2;
               // Seeding diagonal +1 makes depth 0 on diagonal 0 start exactly at oldStart, and
               // the backward pass at oldEnd.
               forward[forwardOffset + 1] = range.oldStart;
               backward[backwardOffset + 1] = range.oldEnd;

               for (int depth = 0; depth < maxDepth; depth++) {
                  // forward pass, starting from the top-left corner
                  boolean checkInForward = Math.abs(range.oldLength() - range.newLength()) % 2 == 1;
                  int delta = range.oldLength() - range.newLength();
                  int minK = -depth;
                  snake = null;
                  for (int k = minK; k <= depth; k += 2) {
                     int startX;
                     int x;
                     // Either step down from diagonal k+1 (x unchanged, one new item skipped) or
                     // right from k-1 (x+1, one old item skipped), taking whichever neighbour
                     // reached further.
                     if (k != minK && (k == depth || forward[k + 1 + forwardOffset] <= forward[k - 1 + forwardOffset])) {
                        startX = forward[k - 1 + forwardOffset];
                        x = startX + 1;
                     } else {
                        startX = forward[k + 1 + forwardOffset];
                        x = startX;
                     }

                     int y = x - range.oldStart + range.newStart - k;
                     // When x equals startX the step was downward, so the snake's start lies one
                     // row above y; at depth 0 there was no step.
                     int startY = depth != 0 && x == startX ? y - 1 : y;

                     while (x < range.oldEnd && y < range.newEnd && equator.sameContent(x, y)) {
                        ++x;
                        ++y;
                     }

                     forward[k + forwardOffset] = x;
                     if (checkInForward) {
                        int backwardK = delta - k;
                        // The backward pass for this point lies on diagonal delta - k and only
                        // covers depths up to depth - 1; the paths overlap when it has already
                        // reached x or less.
                        if (backwardK >= minK + 1 && backwardK <= depth - 1 && backward[backwardK + backwardOffset] <= x) {
                           snake = new Snake();
                           snake.startX = startX;
                           snake.startY = startY;
                           snake.endX = x;
                           snake.endY = y;
                           snake.reverse = false;
                           break;
                        }
                     }
                  }

                  if (snake != null) {
                     break search;
                  }

                  // backward pass, starting from the bottom-right corner
                  boolean checkInBackward = (range.oldLength() - range.newLength()) % 2 == 0;
                  int backwardDelta = range.oldLength() - range.newLength();
                  for (int k = minK; k <= depth; k += 2) {
                     int endX;
                     int x;
                     if (k != minK && (k == depth || backward[k + 1 + backwardOffset] >= backward[k - 1 + backwardOffset])) {
                        endX = backward[k - 1 + backwardOffset];
                        x = endX - 1;
                     } else {
                        endX = backward[k + 1 + backwardOffset];
                        x = endX;
                     }

                     int y = range.newEnd - (range.oldEnd - x - k);
                     // Mirrors the forward pass: an unchanged x means the step was upward, so the
                     // snake ends one row below y.
                     int endY = depth != 0 && x == endX ? y + 1 : y;

                     while (x > range.oldStart && y > range.newStart && equator.sameContent(x - 1, y - 1)) {
                        --x;
                        --y;
                     }

                     backward[k + backwardOffset] = x;
                     if (checkInBackward) {
                        int forwardK = backwardDelta - k;
                        if (forwardK >= minK && forwardK <= depth && forward[forwardK + forwardOffset] >= x) {
                           snake = new Snake();
                           snake.startX = x;
                           snake.startY = y;
                           snake.endX = endX;
                           snake.endY = endY;
                           snake.reverse = true;
                           break;
                        }
                     }
                  }

                  if (snake != null) {
                     break search;
                  }
               }
            }

            snake = null;
         }

         if (snake != null) {
            if (snake.length() > 0) {
               // Equal width and height means a pure diagonal; otherwise the single insert or
               // remove step sits at the end of a reverse snake but at the start of a forward one,
               // so the matching run starts one past it in new (taller) or old (wider).
               if (snake.endY - snake.startY == snake.endX - snake.startX) {
                  edits.add(new Edit(snake.startX, snake.startY, snake.endX - snake.startX));
               } else if (snake.reverse) {
                  edits.add(new Edit(snake.startX, snake.startY, snake.length()));
               } else if (snake.endY - snake.startY > snake.endX - snake.startX) {
                  edits.add(new Edit(snake.startX, snake.startY + 1, snake.length()));
               } else {
                  edits.add(new Edit(snake.startX + 1, snake.startY, snake.length()));
               }
            }

            Range leftRange;
            if (reusing.isEmpty()) {
               leftRange = new Range();
            } else {
               leftRange = (Range)reusing.remove(reusing.size() - 1);
            }

            // The part before the snake is pushed first and the current Range object, narrowed to
            // the part after it, last, so the later part is popped next.
            leftRange.oldStart = range.oldStart;
            leftRange.newStart = range.newStart;
            leftRange.oldEnd = snake.startX;
            leftRange.newEnd = snake.startY;
            pending.add(leftRange);
            range.oldStart = snake.endX;
            range.newStart = snake.endY;
            pending.add(range);
         } else {
            reusing.add(range);
         }
      }

      // Snakes are found in stack order rather than by position, so the edits are sorted before
      // being used.
      Collections.sort(edits, MathUtils.EDIT_ORDER);
      DiffResult result = new DiffResult(equator, edits, forward, backward);
      // The result is dispatched through host.sink, so it is handled by that executor rather than
      // on this thread.
      host.sink.execute(new TargetDispatchRunnable(this, result, 1, false));
   }
}
