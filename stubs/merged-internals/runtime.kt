// Stand-in for the WorkManager internals merged into util/sequence/DeferredAction (kind 1 runs a
// work item, kind 2 reschedules eligible work after a force stop); the app lists no WorkManager
// and nothing makes these objects. The database parts keep only the calls DeferredAction makes.
@file:Suppress("ClassName")

package runtime

import android.content.Context

/** A unit of work handed to WorkRunner. */
class WorkItem(val block: Runnable)

/** WorkManagerImpl: the context, its database, configuration and schedulers. */
class WorkManagerCore(val context: Context, val database: WorkDatabase, val config: Any?, val schedulers: List<Any?>)

/** WorkDatabase; u() is its WorkSpec DAO. */
class WorkDatabase {
    private val dao = WorkSpecDao(this)
    val roomDatabase = RoomDatabase()
    fun u(): WorkSpecDao = dao
}

/** WorkSpecDao_Impl with the statement that clears every schedule_requested_at. */
class WorkSpecDao(owner: WorkDatabase) {
    val database: RoomDatabase by lazy { owner.roomDatabase }
    val resetStatement = SharedStatement()
}

/** RoomDatabase: b() checks the thread, c() begins, p() marks success, k() ends a transaction. */
class RoomDatabase {
    var inTransaction = false
    var successful = false
    fun b() {}
    fun c() {
        inTransaction = true
        successful = false
    }
    fun p() {
        successful = true
    }
    fun k() {
        inTransaction = false
    }
}

/** SharedSQLiteStatement: one compiled statement lent out and given back. */
class SharedStatement {
    private val statement = CompiledStatement()
    fun acquire(): CompiledStatement = statement
    fun release(compiled: CompiledStatement) {}
}

class CompiledStatement {
    var executions = 0
    fun execute() {
        executions++
    }
}

/** Schedulers.schedule: hands the eligible work to each scheduler; none here. */
object WorkScheduling {
    fun schedule(config: Any?, database: WorkDatabase, schedulers: List<Any?>) {}
}
