package ad.creative.config

/** Which taps open the click-through link. */
enum class RedirectionStrategy { KeepAll, OnlyClick, DisableAll }

/** Whether a scene's asset is preloaded into its view before show, or only downloaded. */
enum class LoadingStrategy { DownloadAndPreload, DownloadOnly }

/** How an end card appears over the scene before it. */
enum class EndCardDisplayMode { Overlay, Push, BlurOverlay }

/** Who closed the ad. */
enum class CloseReason { User, System }

/** How an HTML companion resource is fetched. */
enum class ResourceKind { DOWNLOAD, STREAM }
