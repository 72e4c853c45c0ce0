/*
 * Builds a suspend lambda that walks the kernels in order and passes each index to the DataFrame
 * handler its ordinal selects; ordinal 0 is skipped.
 */
package unnamed

fun runSuspendingArrayLoop(kernels: Array<MutationType>, state: DataFrame, actors: ActorGroup): suspend (Scope) -> Unit = {
  kernels.forEachIndexed { idx, mutation ->
    when (mutation.ordinal) {
      0 -> {}
      1 -> DataFrame.handleFirstKind(state, actors, idx)
      2 -> DataFrame.handleSecondKind(state, actors, idx)
      else -> throw NoWhenBranchMatchedException()
    }
  }
}
