package unnamed;

/**
 * Implementers must supply all four callbacks, and each receives two ints.
 */
public interface IntPairCallback {
  void onFirstRange(int a, int b);
  void onSecondRange(int a, int b);
  void onThirdRange(int a, int b);
  void onFourthRange(int a, int b);
}
