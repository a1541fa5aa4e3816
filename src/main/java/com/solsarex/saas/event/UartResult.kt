/*
 * Holds one read in content, which is null until the poster sets it, so subscribers must handle
 * null.
 */
package com.solsarex.saas.event

/**
 * EventBus event: a code read by the UART scanner.
 */
class UartResult {
    var content: String? = null
}
