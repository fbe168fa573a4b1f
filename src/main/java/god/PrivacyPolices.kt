package god

import androidx.annotation.Keep

/**
 * Gson target of the remote `privacy_policy` JSON: `{"privacyPolicies": [PrivacyPolicy, ...]}`.
 */
@Keep
data class PrivacyPolices(
    val privacyPolicies: List<PrivacyPolicy>
) {
    /** The policy of this package, or null when the list has none. */
    fun findPackage(packageName: String): PrivacyPolicy? =
        privacyPolicies.firstOrNull { it.packageName == packageName }
}
