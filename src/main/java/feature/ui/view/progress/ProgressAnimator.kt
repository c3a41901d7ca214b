package feature.ui.view.progress

import android.os.CountDownTimer
import feature.analytics.map.SearchStatus
import java.util.Observable

// Publishes progress fractions in [0, 1] to observers; -1 means the progress is finished.
class ProgressAnimator : Observable() {

    /**
     * The single shared instance lets every ProgressLine observe one pair of timers, so all lines
     * show the same progress.
     */
    companion object {
        private val instance = ProgressAnimator()
        fun getInstance() = instance
    }

    // Covers the remaining part of the progress after the pulse timer.
    private val sweepTimer = object : CountDownTimer(1000, 10) {
        override fun onTick(millisUntilFinished: Long) {
            setChanged()
            // Maps the elapsed part of 1000 ms onto 0.8 to just under 1.0; with 500 ms left this
            // gives 0.8 + 0.5 * 0.2 = 0.9.
            notifyObservers(0.8f + (1.0f - millisUntilFinished.toFloat() / 1000) * 0.19999999f)
        }

        override fun onFinish() {
            setChanged()
            notifyObservers(-1f)
        }
    }

    // Covers the first 80% of the progress.
    private val pulseTimer = object : CountDownTimer(800, 10) {
        override fun onTick(millisUntilFinished: Long) {
            setChanged()
            // With 400 ms of 800 left this gives 0.5 * 0.8 = 0.4.
            notifyObservers((1.0f - millisUntilFinished.toFloat() / 800) * 0.8f)
        }

        override fun onFinish() {
            // Chaining makes the sweep continue from 0.8 without a gap.
            sweepTimer.start()
        }
    }

    fun applyStatus(status: SearchStatus) {
        when (status) {
            SearchStatus.START -> {
                pulseTimer.start()
            }
            SearchStatus.STOP -> {
                pulseTimer.cancel()
                sweepTimer.cancel()
                // Called directly because a cancelled timer never calls onFinish; this still sends
                // -1 so observers reset.
                sweepTimer.onFinish()
            }
            else -> {}
        }
    }

}
