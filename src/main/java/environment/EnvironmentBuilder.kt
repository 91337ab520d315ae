package environment

/**
 * The context every diagnostic event of one SDK run carries: when the reporting started, its
 * session and the device.
 */
class EnvironmentBuilder {
    var createdAt: String = ""
    var sessionId: String = ""
    var deviceInfo: String = ""
}
