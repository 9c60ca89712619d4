/*
 * Parses attributes from an HTML attribute string once and lets callers read and change them by
 * case-insensitive name. It then rebuilds the string. Changes to parsed names are spliced by
 * compile over the original value spans. Names that were not parsed are inserted as new
 * single-quoted pairs.
 */
package com.calravel.pma.feature.main.view

internal class HtmlAttrSet(
    val input: String,
    val map: Map<String, AttrValue>
) {
    private val updates = mutableMapOf<String, String>()
    private val additions = mutableMapOf<String, String>()

    operator fun get(name: String): String? {
        val key = name.lowercase()
        // Lookup order is a pending update, then the parsed value, then an added one.
        return updates[key] ?: map[key]?.attrValue ?: additions[key]
    }

    operator fun set(name: String, value: Any) {
        val key = name.lowercase()
        if (map.containsKey(key)) updates[key] = value.toString()
        else additions[key] = value.toString()
    }

    fun compile(): String = StringBuilder().run {
        var firstPos = 0
        for ((key, value) in map) {
            val replacementValue = updates[key]
            // Unchanged values keep their original text and quoting.
            if (replacementValue == null || replacementValue == value.attrValue) continue

            // The VALUE range includes the quotes, so setting width to 280 turns width="560" into
            // width='280'. Spans are handled in match order, so firstPos only moves forward.
            val replaceRange = value.matchResult.groups["VALUE"]!!.range
            append(input, firstPos, replaceRange.first)
            append(SINGLE_QUOTE)
            append(replacementValue)
            append(SINGLE_QUOTE)
            firstPos = replaceRange.last + 1
        }
        // Additions go right after the last replaced value, or at the start of the string if
        // nothing was replaced.
        for ((key, value) in additions) {
            append(SPACE)
            append(key)
            append(EQUAL)
            append(SINGLE_QUOTE)
            append(value)
            append(SINGLE_QUOTE)
        }
        val last = input.length
        if (firstPos < last) append(input, firstPos, last)
        toString()
    }

    @Suppress("SameParameterValue")
    companion object {
        fun create(input: String, vararg attrs: String = arrayOf("\\w*")): HtmlAttrSet {
            val map = collectAttributes(input, attrs.joinToString("|"))
            return HtmlAttrSet(input, map)
        }

        /**
         * One LinkedHashMap is passed through every match, and with no matches last() returns the
         * empty seed. If a name repeats, the first match is kept.
         */
        private fun collectAttributes(input: String, attr: String): Map<String, AttrValue> =
            attrRegex(attr).findAll(input).runningFold<MatchResult, MutableMap<String, AttrValue>>(LinkedHashMap()) { accum, it ->
                accum.putOnce(attrName(it)) {
                    AttrValue(attrValue(it), it)
                }
            }.last()

        private const val SPACE = ' '
        private const val SINGLE_QUOTE = '\''
        private const val EQUAL = '='
    }
}
