package com.calravel.pma.app.navigation

/**
 * A menu entry. [key] is [originalKey] without its "@qualifier" suffix.
 */
class MenuItem(val originalKey: String?, val title: String) {
    /**
     * A null originalKey gives ""; "news@top" gives "news"; a key without '@' is kept whole.
     */
    val key: String = originalKey?.substringBefore('@') ?: ""
}
