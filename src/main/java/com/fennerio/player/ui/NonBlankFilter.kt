/*
 * Predicate that accepts strings containing at least one non-whitespace character.
 */
package com.fennerio.player.ui

private val NonBlankFilter = { value: String -> value.isNotBlank() }
