// Stands in for androidx.work's ListenableWorker, CoroutineWorker, WorkerParameters, Data and
// ListenableWorker.Result: a worker holds its context and input data; a CoroutineWorker does its work
// in the suspending doWork. Nothing schedules workers here; a caller runs doWork itself.
package androidx.work

import android.content.Context

class Data(values: Map<String, *>) {
    private val values = HashMap(values)

    fun getString(key: String): String? = values[key] as? String
}

class WorkerParameters(val inputData: Data)

abstract class ListenableWorker(appContext: Context, workerParams: WorkerParameters) {
    val applicationContext: Context = appContext
    val inputData: Data = workerParams.inputData

    sealed class Result {
        class Success : Result()
        class Failure : Result()

        override fun equals(other: Any?) = other != null && other.javaClass == javaClass
        override fun hashCode() = javaClass.hashCode()

        companion object {
            @JvmStatic
            fun success(): Result = Success()

            @JvmStatic
            fun failure(): Result = Failure()
        }
    }
}

abstract class CoroutineWorker(appContext: Context, params: WorkerParameters) : ListenableWorker(appContext, params) {
    abstract suspend fun doWork(): Result
}
