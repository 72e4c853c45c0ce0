package unnamed;

/**
 * Told of changes to a list, as RecyclerView's ListUpdateCallback: items inserted, removed, moved
 * or changed.
 */
public interface IntPairCallback {
  void onInserted(int position, int count);
  void onRemoved(int position, int count);
  void onMoved(int fromPosition, int toPosition);
  void onChanged(int position, int count);
}
