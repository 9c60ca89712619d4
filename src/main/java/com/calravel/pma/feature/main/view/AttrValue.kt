/*
 * Pairs an attribute's unquoted value with the regex match it came from.
 */
package com.calravel.pma.feature.main.view

import kotlin.text.MatchResult

data class AttrValue(val attrValue: String, val matchResult: MatchResult)
