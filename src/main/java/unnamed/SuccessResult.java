/*
 * Work result whose output is always OutputData.EMPTY, with equality and hashing based on that
 * output.
 */
package unnamed;

public final class SuccessResult extends WorkResult {
    public final OutputData outputData;

    public SuccessResult() {
        this.outputData = OutputData.EMPTY;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || SuccessResult.class != o.getClass()) {
            return false;
        }
        SuccessResult success = (SuccessResult) o;
        return this.outputData.equals(success.outputData);
    }

    @Override
    public final int hashCode() {
        // Mixes the class name's hash, times 31, with the output's hash, so equal outputs of
        // different result classes need not collide.
        return this.outputData.hashCode() + (SuccessResult.class.getName().hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Success {mOutputData=" + this.outputData + '}';
    }
}
