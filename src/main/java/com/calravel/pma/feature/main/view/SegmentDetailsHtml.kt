/*
 * Rescales iframes in HTML to a fixed width. For each iframe tag, only its width and height
 * attributes are parsed into an HtmlAttrSet. replaceAttrs rewrites them, and the compiled text
 * goes back in place. Tags without a numeric width and height are left as they were.
 */
@file:JvmName("SegmentDetailsHtml")

package com.calravel.pma.feature.main.view

import androidx.annotation.VisibleForTesting
import kotlin.text.MatchResult

private const val VIEW_WIDTH = 280f

fun ensureIframeSizeIsCorrect(html: String): String {
    // Groups 1 and 3 are TAG and REMAINS, so only the attribute text changes.
    return REGEX_IFRAME.replace(html) { it[1] + transformAttrs(it["ATTRS"]) + it[3] }
}

@VisibleForTesting
internal fun transformAttrs(input: String): String {
    val attrs = HtmlAttrSet.create(input, ATTR_WIDTH, ATTR_HEIGHT)
    return replaceAttrs(attrs)
}

private fun replaceAttrs(attrs: HtmlAttrSet): String {
    val w = attrs[ATTR_WIDTH]?.toFloatOrNull() ?: return attrs.input
    val h = attrs[ATTR_HEIGHT]?.toFloatOrNull() ?: return attrs.input
    attrs[ATTR_WIDTH] = VIEW_WIDTH.toInt()
    // Keeps the aspect ratio, so width 560 and height 315 become 280 by 157 after truncation.
    attrs[ATTR_HEIGHT] = ((VIEW_WIDTH * h) / w).toInt()
    return attrs.compile()
}

@VisibleForTesting
fun attrRegex(nameRegExPart: String): Regex {
    return Regex(
        """(?isx)                  # RegExp: ignore case, single line, extended syntax 
        (?<NAME>$nameRegExPart)          # Attribute name group
        \s*=\s*                            # ...=....
        (?<VALUE>                          # begin Attribute value group, it can be either
            (?<QUOTE>['"]).*?\k<QUOTE>         # Single-/Double-quoted value
            |                                  # or
            [^\s"'=<>`]+(?=[\s/>])             # Unquoted value
        )                                  # end value group
    """
    )
}

@VisibleForTesting
internal fun attrValue(it: MatchResult) =
    // value group
    it["VALUE"]
        // trimmed quotes
        .trim(*it["QUOTE"].toCharArray())

@VisibleForTesting
internal fun attrName(it: MatchResult): String {
    return it["NAME"].lowercase()
}

private operator fun MatchResult.get(byName: String): String =
    groups[byName]?.value ?: ""

private operator fun MatchResult.get(byIndex: Int): String =
    groupValues[byIndex]


@VisibleForTesting
internal fun <K, V> MutableMap<K, V>.putOnce(key: K, value: () -> V): MutableMap<K, V> {
    // The value lambda runs only when the key is missing, so the first match for a name wins.
    if (get(key) == null) put(key, value())
    return this
}

/**
 * ATTRS stops lazily before "/>" or the first ">". REMAINS then runs to the first closing tag.
 */
val REGEX_IFRAME = Regex(
    """(?isx)                  # RegExp: ignore case, single line, extended syntax
        (?<TAG><iframe)                # iframe open tag
        (?<ATTRS>[^>]*?)               # attributes
        (?<REMAINS>/>|>.*?</iframe>)   # remains up to closing tag
    """
)

private const val SPACE = ' '
private const val SINGLE_QUOTE = '\''
private const val EQUAL = '='

private const val ATTR_HEIGHT = "height"
private const val ATTR_WIDTH = "width"
