/*
 * Maps short site and tree codes to localized string resources for Compose, and returns the
 * caller's fallback text when the code is null or unknown. Both lookups trim the code and then
 * match it exactly and case-sensitively. Several spellings map to the same resource, such as forms
 * with diacritics, dots or hyphens. A code such as "OL" appears in both tables but gives a
 * different resource in each.
 */
package pl.velrenex.ui.locale

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import pl.velrenex.R

/**
 * stringResource is composable, so it is only called once a key has been found; a null code with a
 * null fallback yields null.
 */
@Composable
fun localizedSiteLabel(code: String?, fallback: String?): String? =
    siteLabelKey(code)?.let { stringResource(it) } ?: fallback

@Composable
fun localizedTreeLabel(code: String?, fallback: String?): String? =
    treeLabelKey(code)?.let { stringResource(it) } ?: fallback

/**
 * For example, " Lś " trims to "Lś" and resolves to site_Ls, while lowercase "ls" matches nothing
 * and gives null, so the caller's fallback is shown.
 */
private fun siteLabelKey(code: String?): Int? = when (code?.trim()) {
    "L" -> R.string.site_L
    "Ł" -> R.string.site_L
    "OL" -> R.string.site_OL
    "P" -> R.string.site_P
    "Z" -> R.string.site_Z
    "W" -> R.string.site_W
    "BB" -> R.string.site_BB
    "BR" -> R.string.site_BR
    "BS" -> R.string.site_BS
    "BW" -> R.string.site_BW
    "LL" -> R.string.site_LL
    "LŁ" -> R.string.site_LL
    "LS" -> R.string.site_LS
    "LW" -> R.string.site_LW
    "Lm" -> R.string.site_Lm
    "Ls" -> R.string.site_Ls
    "Lś" -> R.string.site_Ls
    "OLJ" -> R.string.site_OLJ
    "BMSW" -> R.string.site_BMSW
    "BM\u015AW" -> R.string.site_BMSW
    "BMW" -> R.string.site_BMW
    "BSW" -> R.string.site_BSW
    "BŚW" -> R.string.site_BSW
    "LMB" -> R.string.site_LMB
    "LMSW" -> R.string.site_LMSW
    "LM\u015AW" -> R.string.site_LMSW
    "LMW" -> R.string.site_LMW
    "OLJB" -> R.string.site_OLJB
    "OLJ-B" -> R.string.site_OLJB
    "LSW" -> R.string.site_LSW
    "LŚW" -> R.string.site_LSW
    else -> null
}

/**
 * "BRZ.O" and "BRZO" share tree_BRZO, and "DB.S" and "DBS" share tree_DBS, while a plain "DB" has
 * its own resource.
 */
private fun treeLabelKey(code: String?): Int? = when (code?.trim()) {
    "OS" -> R.string.tree_OS
    "DG" -> R.string.tree_DG
    "WZ" -> R.string.tree_WZ
    "MD" -> R.string.tree_MD
    "GB" -> R.string.tree_GB
    "JD" -> R.string.tree_JD
    "WI" -> R.string.tree_WI
    "JBK" -> R.string.tree_JBK
    "OL" -> R.string.tree_OL
    "LP" -> R.string.tree_LP
    "BRZ" -> R.string.tree_BRZ
    "BRZ.O" -> R.string.tree_BRZO
    "BRZO" -> R.string.tree_BRZO
    "KL" -> R.string.tree_KL
    "SO" -> R.string.tree_SO
    "TB" -> R.string.tree_TB
    "DB.S" -> R.string.tree_DBS
    "DBS" -> R.string.tree_DBS
    "DB" -> R.string.tree_DB
    "JS" -> R.string.tree_JS
    "SW" -> R.string.tree_SW
    "ŚW" -> R.string.tree_SW
    else -> null
}
