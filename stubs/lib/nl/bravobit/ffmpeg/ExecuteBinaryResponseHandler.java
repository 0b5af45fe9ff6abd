// Stands in for bravobit Android-FFmpeg's nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler:
// the callbacks FFmpeg.execute reports on the main thread; each does nothing unless overridden.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    /** One line of ffmpeg's output. */
    public void onProgress(String message) {
    }

    /** The whole output, when ffmpeg exits with 0. */
    public void onSuccess(String message) {
    }

    /** The whole output (or the error), when ffmpeg fails or cannot be run. */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
