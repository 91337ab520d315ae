package app.player

import android.view.View
import logging.Logger
import playback.PlaybackState
import app.player2.BufferingReporter
import app.player2.ExoPlayerFactory
import app.player2.PlayerViewFactory
import app.player2.ProgressTracker
import app.player2.StreamingPlayerConfig
import app.streaming.StreamingPlayer
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView

class ExoStreamingPlayer(
    config: StreamingPlayerConfig,
    private val playerFactory: ExoPlayerFactory,
    private val playerViewFactory: PlayerViewFactory,
    private val progressTracker: ProgressTracker,
    private val bufferingTracker: BufferingReporter
) : StreamingPlayer {

    private var player: ExoPlayer? = null
    private var playerView: StyledPlayerView? = null

    // Отслеживаем последнее состояние для детекции завершения
    private var lastPlaybackState: Int? = null
    /**
     * Declared before the init block, so it is already built when initPlayer registers it.
     */
    private val listener = PlayerListener(config)

    init {
        initPlayer(config)
    }

    override fun setMuted(muted: Boolean) {
        // Управляем звуком напрямую на уровне плеера.
        player?.volume = if (muted) 0f else 1f
    }

    fun getPosition(): Long {
        // Позиция плеера фиксируется на момент чтения.
        return player?.currentPosition ?: 0
    }

    override fun view(): View {
        // Если вью еще не создано (например, была ошибка), создаем пустое.
        return playerView ?: playerViewFactory.createPlayerView(null, false)
    }

    override fun pause() {
        // Пауза должна немедленно выключать готовность к воспроизведению.
        player?.let {
            it.playWhenReady = false
            // playWhenReady alone does not stop a player that is already playing, so pause() is
            // also called then.
            if (it.isPlaying) it.pause()
        }
    }

    override fun play() {
        // Play зависит только от флага готовности плеера.
        player?.playWhenReady = true
    }

    override fun release() {
        try {
            // Остановка с очисткой всех ссылок гарантирует корректное освобождение плеера.
            pause()
            progressTracker.stop()
            player?.removeListener(listener)
            playerView?.player = null
            player?.release()
            // Cleared so that later calls do nothing and a second release is harmless.
            player = null
            playerView = null
        } catch (e: Throwable) {
            // Release не критичен к падениям, т.к. плеер уже удаляется.
        }
    }

    override fun seekTo(positionMs: Long) {
        // Простое перемещение позиции воспроизведения.
        player?.seekTo(positionMs)
    }

    private fun initPlayer(config: StreamingPlayerConfig) {
        try {
            // Создание ExoPlayer через фабрику скрывает детали конфигурации.
            val player = playerFactory.createPlayer(
                config.videoUrl,
                config.loopPlayback
            )

            // The listener is attached before the view is created; if view creation throws, player
            // is set but playerView stays null.
            player.addListener(listener)
            this.player = player

            // PlayerView создается через фабрику с привязкой к плееру.
            playerView = playerViewFactory.createPlayerView(player, config.enableZoomMode)
        } catch (e: Throwable) {
            // After a failure player may stay null, and every control call becomes a no-op.
            onInitFailed(e, config)
        }
    }

    private fun onInitFailed(e: Throwable, config: StreamingPlayerConfig) {
        // Любая ошибка инициализации конвертируется в единообразное сообщение.
        Logger.log("ExoStreamingPlayer", "Initialization failed: ${e.message}")
        config.onError("InitializationError: ${e.message}")
    }

    private inner class PlayerListener(
        private val config: StreamingPlayerConfig
    ) : Player.Listener {

        /**
         * One listener lives per player instance, so the first frame is reported at most once per
         * player, even when playback loops.
         */
        private var firstFrameNotified = false

        override fun onIsLoadingChanged(isLoading: Boolean) {
            // Состояние загрузки транслируется в буфер-репортер.
            notifyLoading(isLoading)
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // Соответствие воспроизведения + запуск/остановка трекинга.
            handlePlayingChanged(isPlaying, config)
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            handlePlaybackState(playbackState, config)
        }

        override fun onPlayerError(error: PlaybackException) {
            // Ошибка плеера транслируется сразу наружу.
            config.onError("VideoError: ${error.errorCodeName} - ${error.message}")
        }

        override fun onRenderedFirstFrame() {
            // Первый кадр отмечается только однократно.
            notifyFirstFrame()
        }

        private fun notifyFirstFrame() {
            if (firstFrameNotified) return
            firstFrameNotified = true
            config.onFirstFrameRendered()
        }

        private fun notifyLoading(isLoading: Boolean) {
            // Events arriving after release, when player is null, are dropped.
            val p = player ?: return
            bufferingTracker.reportBufferingProgress(
                player = p,
                playbackState = p.playbackState,
                isLoading = isLoading
            )
        }

        private fun handlePlaybackState(playbackState: Int, config: StreamingPlayerConfig) {
            // Сохраняем предыдущее состояние для более точных событий.
            val prevState = lastPlaybackState
            // Stored before any reporting so that sendPlayingState sees the newest state.
            lastPlaybackState = playbackState

            player?.let { player ->
                bufferingTracker.reportBufferingProgress(
                    player = player,
                    playbackState = playbackState,
                    previousState = prevState
                )
            }

            if (playbackState == Player.STATE_ENDED) {
                // ENDED — единственное событие, полностью завершающее воспроизведение.
                notifyEnded(config)
            }
        }

        private fun handlePlayingChanged(isPlaying: Boolean, config: StreamingPlayerConfig) {
            val p = player ?: return
            sendPlayingState(isPlaying, config)
            updateTracking(isPlaying, p)
        }

        private fun updateTracking(isPlaying: Boolean, player: ExoPlayer) {
            if (isPlaying) progressTracker.start(player) else progressTracker.stop()
        }

        private fun sendPlayingState(isPlaying: Boolean, config: StreamingPlayerConfig) {
            // Reads lastPlaybackState as stored by handlePlaybackState, so a stop recorded after
            // ENDED is reported as Completed instead of a position.
            val state = if (isPlaying) {
                PlaybackState.Playing
            } else if (lastPlaybackState != Player.STATE_ENDED) {
                // Не при ENDED — отправляем позицию, иначе — состояние ENDED
                PlaybackState.Paused(getPosition())
            } else {
                PlaybackState.Completed
            }
            config.onPlayerStateChanged(state)
        }

        private fun notifyEnded(config: StreamingPlayerConfig) {
            val p = player ?: return
            progressTracker.reportDuration(p)
            config.onPlayerStateChanged(PlaybackState.Completed)
        }
    }
}
