package unnamed;

public interface FloatSource {
    boolean scrollBy(float amount);
    float current();
    void reset();
}
