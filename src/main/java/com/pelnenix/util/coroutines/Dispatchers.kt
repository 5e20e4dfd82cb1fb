/*
 * Names the main and IO dispatchers in one place; work launches a named coroutine on IO within the
 * caller's scope.
 */
package com.pelnenix.util.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object Dispatchers {
    val main: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Main
    val io: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.IO
}

fun CoroutineScope.work(name: String, block: suspend CoroutineScope.() -> Unit): Job =
    launch(Dispatchers.io + CoroutineName(name), block = block)
