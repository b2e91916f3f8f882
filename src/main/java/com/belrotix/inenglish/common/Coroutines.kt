package com.belrotix.inenglish.common

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs block on the main thread in the view model's scope; a throwable goes to onError.
 */
fun ViewModel.launch(block: suspend CoroutineScope.() -> Unit, onError: (Throwable) -> Unit = {}) =
    viewModelScope.launch {
        // Throwable includes CancellationException, so onError also runs when the scope is
        // cancelled mid-block.
        try {
            block()
        } catch (e: Throwable) {
            onError(e)
        }
    }
