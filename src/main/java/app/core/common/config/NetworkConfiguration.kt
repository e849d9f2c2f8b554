package app.core.common.config

import android.content.res.Resources
import io.dortatia.connect.freyung.R

/**
 * Server addresses and request identity, read once from the string resources in config.xml.
 */
class NetworkConfiguration(resources: Resources) {

    val liveEnvironmentBaseUrl: String = resources.getString(R.string.live_environment_base_url)

    val liveEnvironmentLink: String = resources.getString(R.string.live_environment_link)

    val demoEnvironmentBaseUrl: String = resources.getString(R.string.demo_environment_base_url)

    val demoEnvironmentLink: String = resources.getString(R.string.demo_environment_link)

    /** Sent as X-Organization-Id and used in content page URLs. */
    val organizationId: String = resources.getString(R.string.organization_id)

    val orgId: String
        get() = organizationId

    val userAgent: String = resources.getString(R.string.user_agent)
}
