/*
 * Fixed ARGB colours for the theme; the Purple values are greys and Teal200 is white.
 */
package com.dravavex.smartcharger.theme

import androidx.compose.ui.graphics.Color

val Purple200 = Color(0xFFECECEC)
val Purple500 = Color(0xFFCECECE)
val Purple700 = Color(0xFF9C9C9C)
val Teal200 = Color(0xFFFFFFFF)
val ContentText = Color(0xFFA0A0A0)
val TextBack = Color(0x4D000000)
val TextHint = Color(0x4D000000)
val Transparent = Color(0x00000000)
