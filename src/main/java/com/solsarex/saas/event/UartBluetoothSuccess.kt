package com.solsarex.saas.event

/**
 * EventBus event: the Bluetooth barcode scanner (UART) is connected.
 */
class UartBluetoothSuccess
