/*
 * Lists the tools an InkStroke can record, from freehand pens to shapes, fill, eraser and
 * handwriting.
 */
package com.caldador.drawing.model

enum class DrawingTool {
    PEN,
    PENCIL,
    MARKER,
    HIGHLIGHTER,
    ERASER,
    LINE,
    RECT,
    OVAL,
    ARROW,
    FILL,
    HANDWRITING,
}
