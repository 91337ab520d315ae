/*
 * Enumerates incident types, each holding a lowercase string value readable only inside the enum.
 */
package com.quarilin.ads.quality.base.model

enum class AdQualityVerificationIncidentType(private val value: String) {
    TIME_LIMIT("time_limit"),
    CLICKS_THRESHOLD("clicks_threshold"),
    INCIDENT_REPORT("incident_report");
}
