/*
 * Checks an ad unit id against a series of independent format rules and reports each failure by
 * logging an error, or by throwing IllegalArgumentException when Ads.throwExceptions is set. The
 * checks run in a fixed order: one hardcoded id, test versus production ids depending on the build
 * type, emptiness, prefix, total length, then the digits on each side of the slash.
 * AdValidationType and the screen name are used only in the messages.
 */
package com.brilaro.adssdk.constants

import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.utils.AdValidationType

/**
 * Each check below reports on its own and does not stop the rest, so one bad id can log several
 * errors; with Ads.throwExceptions set, the first failing check throws to the caller.
 */
internal fun validateAdId(adId: String, adType: AdValidationType, screenName: String) {
    // Any exception thrown inside, including one from AppUtils.getTestIds, is caught here and
    // rethrown only when throwExceptions is set; otherwise validation ends silently with no log.
    runCatching {
        val testIds = AppUtils.getTestIds()

        // Matches only the one hardcoded id in the condition, found anywhere inside adId, and the
        // message names a different id to use instead.
        if (adId.contains("ca-app-pub-3940256099942544/3419835294")) {
            val message =
                "Ad unit doesn't match format. Use this Test Ad id for Open App Ad in Debug Mode: ca-app-pub-3940256099942544/9257395921"
            if (Ads.throwExceptions) {
                throw IllegalArgumentException(message)
            }
            Logger.log(Level.ERROR, Category.AdValidation, message)
        }

        // At most one branch fires: a debug build needs an id from the test list, and a release
        // build needs an id outside it.
        if (AppUtils.isDebug() && !testIds.contains(adId)) {
            val message =
                "Please set ${adType.name} test ids for $screenName in app dev portion in gradle"
            if (Ads.throwExceptions) {
                throw IllegalArgumentException(message)
            }
            Logger.log(Level.ERROR, Category.AdValidation, message)
        } else if (!AppUtils.isDebug() && testIds.contains(adId)) {
            val message =
                "Please set ${adType.name} production ids for $screenName in release version in gradle"
            if (Ads.throwExceptions) {
                throw IllegalArgumentException(message)
            }
            Logger.log(Level.ERROR, Category.AdValidation, message)
        }

        // An empty id still runs the later checks, so it also fails the prefix and length checks.
        if (adId.isEmpty()) {
            val message = "${adType.name} id is Empty in $screenName"
            if (Ads.throwExceptions) {
                throw IllegalArgumentException(message)
            }
            Logger.log(Level.ERROR, Category.AdValidation, message)
        }

        // contains passes if the prefix appears anywhere in the id, not only at its start.
        if (!adId.contains(AppUtils.adIdStartRegex)) {
            val message = "${adType.name} Ad id should start with ca-app-pub- in $screenName"
            if (Ads.throwExceptions) {
                throw IllegalArgumentException(message)
            }
            Logger.log(Level.ERROR, Category.AdValidation, message)
        }

        val requiredLength = 38
        // This is the same as a length other than 38. The 16 and 10 digits checked below plus the
        // slash make 27 characters, which leaves 11 for the prefix.
        if (adId.length < requiredLength || adId.length > requiredLength) {
            val message =
                "${adType.name} id characters length:${adId.length} while required length is $requiredLength in $screenName"
            if (Ads.throwExceptions) {
                throw IllegalArgumentException(message)
            }
            Logger.log(Level.ERROR, Category.AdValidation, message)
        }

        // removePrefix leaves the id unchanged when it does not start with the prefix; if the
        // remainder does not split into exactly two parts on slashes, every digit check below is
        // skipped without a message.
        val idWithoutPrefix = adId.removePrefix(AppUtils.adIdStartRegex)
        val idParts = idWithoutPrefix.split("/")
        if (idParts.size == 2) {
            val firstDigits = 16
            val lastDigits = 10
            val digitsBeforeForwardSlash = idParts[0]
            // This reports once per bad character, so a segment like "12ab" logs two errors.
            digitsBeforeForwardSlash.forEach { ch ->
                if (!ch.isDigit()) {
                    val message =
                        "${adType.name} id Invalid Character found before Forward Slash in $screenName"
                    if (Ads.throwExceptions) {
                        throw IllegalArgumentException(message)
                    }
                    Logger.log(Level.ERROR, Category.AdValidation, message)
                }
            }

            // For example, 15 characters before the slash takes the "Less Then" branch, and
            // exactly 16 logs nothing here.
            if (digitsBeforeForwardSlash.length > firstDigits) {
                val message =
                    "${adType.name} id Digits Before Forward Slash Greater Then $firstDigits while required length is $firstDigits in $screenName"
                if (Ads.throwExceptions) {
                    throw IllegalArgumentException(message)
                }
                Logger.log(Level.ERROR, Category.AdValidation, message)
            } else if (digitsBeforeForwardSlash.length < firstDigits) {
                val message =
                    "${adType.name} id Digits Before Forward Slash Less Then $firstDigits while required length is $firstDigits in $screenName"
                if (Ads.throwExceptions) {
                    throw IllegalArgumentException(message)
                }
                Logger.log(Level.ERROR, Category.AdValidation, message)
            }

            val digitsAfterForwardSlash = idParts[1]
            digitsAfterForwardSlash.forEach { ch ->
                if (!ch.isDigit()) {
                    val message =
                        "${adType.name} id Invalid Character Found After Forward Slash in $screenName"
                    if (Ads.throwExceptions) {
                        throw IllegalArgumentException(message)
                    }
                    Logger.log(Level.ERROR, Category.AdValidation, message)
                }
            }

            // The same rule as the first segment applies, with 10 characters required after the
            // slash.
            if (digitsAfterForwardSlash.length > lastDigits) {
                val message =
                    "${adType.name} id Digits After Forward Slash Greater Then $lastDigits while required length is $lastDigits in $screenName"
                if (Ads.throwExceptions) {
                    throw IllegalArgumentException(message)
                }
                Logger.log(Level.ERROR, Category.AdValidation, message)
            } else if (digitsAfterForwardSlash.length < lastDigits) {
                val message =
                    "${adType.name} id Digits After Forward Slash Less Then $lastDigits while required length is $lastDigits in $screenName"
                if (Ads.throwExceptions) {
                    throw IllegalArgumentException(message)
                }
                Logger.log(Level.ERROR, Category.AdValidation, message)
            }
        }
    }.onFailure { if (Ads.throwExceptions) throw it }
}
