/*
 * Reads the device's primary locale across API levels, compares locales by language and country,
 * and loads text or Resources for a chosen locale without changing the calling context's own
 * configuration.
 */
package com.brilaro.adssdk.utils.locale_utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import java.util.Locale

public fun getDefaultLocale(): Locale =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        LocaleList.getDefault()[0] // API level 24+
    } else {
        Locale.getDefault()  // below API level 24
    }

public fun Locale.equalsLocale(otherLocale: Locale): Boolean {
    // Also true when variant or script differ, because only country and language are compared.
    return this == otherLocale || (country == otherLocale.country && language == otherLocale.language)
}

public fun Context.getLocalizedString(requestedLocale: Locale, resourceId: Int): String {
    return getLocalizedResources(requestedLocale).getText(resourceId).toString()
}

public fun Context.getLocalizedResources(requestedLocale: Locale): Resources {
    // Copying the configuration keeps setLocale from altering this context's resources.
    val config = Configuration(resources.configuration)
    config.setLocale(requestedLocale)
    return createConfigurationContext(config).resources
}
