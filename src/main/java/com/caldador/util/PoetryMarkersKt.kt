@file:JvmName("PoetryMarkersKt")

package com.caldador.util

/** Маркер цезуры внутри строки. */
const val CAESURA_MARKER = " │ "
