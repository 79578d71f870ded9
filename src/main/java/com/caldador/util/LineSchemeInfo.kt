package com.caldador.util

/** Информация о рифмовке строки. */
data class LineSchemeInfo(
    /** 0-based индекс строки в исходном тексте. */
    val lineIndex: Int,
    /** Буква схемы (A, B, ...) или null если строка не участвует в рифмовке. */
    val letter: Char?,
    /** Ключ окончания, по которому сгруппирована строка. */
    val endingKey: String?
)
