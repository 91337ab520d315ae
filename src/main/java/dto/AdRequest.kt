/*
 * Describes the ad request's JSON body as kotlinx.serialization data classes with no defaults.
 * Every field must be given when building, and each one is written when encoding. Only videoConfig
 * and nativeTemplate may be null.
 */
package dto

import kotlinx.serialization.Serializable

/**
 * Body of the ad request that ads.AdRequestFactory builds and the fetch posts as JSON.
 */
@Serializable
data class AdRequest(
    val sdk: SdkInfo,
    val app: AppInfo,
    val device: DeviceInfo,
    val privacy: Privacy,
    val placements: List<Placement>,
    val auth: AuthConfig,
)

@Serializable
data class SdkInfo(val name: String, val version: String)

@Serializable
data class AppInfo(val name: String, val bundleId: String)

@Serializable
data class DeviceInfo(
    val os: String,
    val osVersion: String,
    val brand: String,
    val model: String,
    val language: String,
    val screenSizeCategory: Int,
)

@Serializable
data class Privacy(val consent: Consent)

@Serializable
data class Consent(val gdpr: Int)

/**
 * videoConfig and nativeTemplate are separate nullable fields; nothing here requires exactly one
 * of them.
 */
@Serializable
data class Placement(
    val slu: String,
    val videoConfig: VideoConfig?,
    val nativeTemplate: NativeTemplate?,
    val autoClose: Int,
)

@Serializable
data class VideoConfig(val globalVideoType: List<String>, val screenWidth: Int, val screenHeight: Int)

@Serializable
data class NativeTemplate(val template: String)

@Serializable
data class AuthConfig(val tokens: List<AuthToken>)

@Serializable
data class AuthToken(val token: String)
