/*
 * Callback that SpeechService invokes, through its handler, when a clip's requested span has
 * finished playing.
 */
package com.belrotix.inenglish.common

interface SpeechListener {
    fun didPlayFinished()
}
