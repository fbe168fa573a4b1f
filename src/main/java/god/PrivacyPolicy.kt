/*
 * Immutable record pairing an app package with its privacy policy link, name and visibility.
 */
package god

import androidx.annotation.Keep

@Keep
data class PrivacyPolicy(
    val packageName: String,
    val privacyPolicyURL: String,
    val name: String,
    val isVisible: Boolean
)
