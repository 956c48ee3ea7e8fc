/*
 * Draws a full-screen panel that shows one of three text pages (about, privacy, terms), chosen
 * from a tab row pinned to the bottom. One remembered integer from 0 to 2 picks the header title,
 * the string resource, the scroll state and the highlighted tab. Tapping a tab writes that
 * integer, and recomposition swaps all four at once. The close button only calls the caller's
 * callback. IndicatorCustom draws the selected-tab underline for the TabRow. Background colors
 * come from getWhiteOrBlack(day) and text colors from getWhiteOrBlack(!day), so text contrasts
 * with the page.
 */
package com.gartador.spanish90.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartador.spanish90.R
import com.gartador.spanish90.getSecondaryWhiteOrBlack
import com.gartador.spanish90.getWhiteOrBlack

@Composable
fun InfoView(day: Boolean, modifier: Modifier, close:() -> Unit) {
    // Index of the shown page: 0 about, 1 privacy, 2 terms. It starts at 0 and is kept across
    // recompositions, but resets whenever InfoView leaves and re-enters composition.
    val state = remember { mutableIntStateOf(0) }
    // Each page has its own scroll state, so switching tabs and back returns to the offset the
    // reader left on that page.
    val aboutState = rememberScrollState()
    val privState = rememberScrollState()
    val termsState = rememberScrollState()
    Box(
        modifier = modifier.background(color = getWhiteOrBlack(day)).fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.align(Alignment.TopCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The header bar stays black with white icon and title in both day and night modes.
            Row(
                modifier = Modifier.background(color = Color.Black).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                IconButton(onClick = {
                    close.invoke()
                }) {
                    Icon(Icons.Filled.Close, "", tint = Color.White)
                }
                Spacer(modifier = Modifier.size(20.dp))
                // The title follows the same index as the body; any value outside 0 to 2 gives an
                // empty title.
                Text(text = when (state.intValue) {
                        0 -> "About"
                        1 -> "Privacy Policy"
                        2 -> "Terms & Conditions"
                        else->""
                    }, color = Color.White, fontSize = 24.sp)
            }
            // The four trailing newlines add blank lines after the text, so its last lines can
            // scroll up above the tab row drawn over the bottom of the Box.
            Text(
                text = stringResource(
                    id = when (state.intValue) {
                        0 -> R.string.about
                        1 -> R.string.privacy
                        2 -> R.string.terms
                        else -> R.string.about
                    }
                ) + "\n\n\n\n",
                modifier = Modifier
                    .verticalScroll(state = when (state.intValue) {
                        0->aboutState
                        1->privState
                        2->termsState
                            else -> aboutState
                    })
                    .padding(4.dp, 0.dp),
                color = getWhiteOrBlack(!day),
                fontSize = 18.sp,
                fontFamily = FontFamily.Monospace,
                )
        }

        // Declared after the Column inside the Box, so it is drawn on top of the text; the
        // transparent container and empty divider leave only the tab backgrounds and the custom
        // indicator visible.
        TabRow(
            selectedTabIndex = state.intValue,
            modifier = Modifier.align(Alignment.BottomCenter),
            containerColor = Color.Transparent,
            indicator = { tabPositions ->
                IndicatorCustom(
                    tabPositions = tabPositions,
                    selectedTabIndex = state.intValue,
                    color = getWhiteOrBlack(!day)
                )
            },
            divider = {},
        ) {
            Tab(
                selected = (state.intValue == 0),
                onClick = { state.intValue = 0 },
                modifier = Modifier.background(color = if (state.intValue == 0) getWhiteOrBlack(day) else getSecondaryWhiteOrBlack(day))
            ) {
                Text(
                    text = "About",
                    modifier = Modifier.padding(top = 5.dp, bottom = 10.dp),
                    color = getWhiteOrBlack(!day),
                    fontSize = 20.sp
                )
            }
            Tab(
                selected = (state.intValue == 1),
                onClick = { state.intValue = 1 },
                modifier = Modifier.background(color = if (state.intValue == 1) getWhiteOrBlack(day) else getSecondaryWhiteOrBlack(day))
            ) {
                Text(
                    text = "Privacy",
                    modifier = Modifier.padding(top = 5.dp, bottom = 10.dp),
                    color = getWhiteOrBlack(!day),
                    fontSize = 20.sp
                )
            }
            Tab(
                selected = (state.intValue == 2),
                onClick = { state.intValue = 2 },
                modifier = Modifier.background(color = if (state.intValue == 2) getWhiteOrBlack(day) else getSecondaryWhiteOrBlack(
                    day
                ))
            ) {
                Text(
                    text = "Terms",
                    modifier = Modifier.padding(top = 5.dp, bottom = 10.dp),
                    color = getWhiteOrBlack(!day),
                    fontSize = 20.sp
                )
            }
        }
    }
}

/**
 * Draws the underline only when the index falls within the tab positions. With three tabs, index 2
 * underlines the third tab, while index 3 draws nothing instead of reading past the end of
 * tabPositions.
 */
@Composable
fun IndicatorCustom(
    tabPositions: List<TabPosition>,
    selectedTabIndex: Int,
    color: Color
) {
    if (selectedTabIndex < tabPositions.size) {
        TabRowDefaults.Indicator(
            with(TabRowDefaults) { Modifier.tabIndicatorOffset(tabPositions[selectedTabIndex]) },
            color = color
        )
    }
}
