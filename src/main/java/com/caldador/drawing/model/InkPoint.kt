/*
 * Records one sampled ink position, with the timestamp t set to zero when none is given.
 */
package com.caldador.drawing.model

data class InkPoint(
    val x: Float,
    val y: Float,
    val t: Long = 0L,
)
