// Stand-in for WorkManager's work runner as merged into util/sequence/DeferredAction (kind 1).
package scheduling

import runtime.WorkItem

object WorkRunner {
    fun run(item: WorkItem) {
        item.block.run()
    }
}
