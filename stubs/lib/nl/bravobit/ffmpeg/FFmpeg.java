// Stands in for bravobit Android-FFmpeg's nl.bravobit.ffmpeg.FFmpeg: instead of a bundled binary it
// runs the system's `ffmpeg` program (found on PATH) with the same arguments.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FFmpeg() {
    }

    /**
     * The context is not kept in this stub, while the library's getInstance uses it to find the
     * ffmpeg binary that it installs in the app's own files.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) instance = new FFmpeg();
        return instance;
    }

    /**
     * Only a PATH lookup decides support here, while the library's check also looks at the
     * device's CPU architecture.
     */
    public boolean isSupported() {
        return findBinary() != null;
    }

    /** Runs ffmpeg with cmd on a background thread; handler hears of it on the main thread. */
    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
        mainHandler.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean success = false;
            try {
                File binary = findBinary();
                if (binary == null) throw new IllegalStateException("ffmpeg not found");
                List<String> command = new ArrayList<>();
                command.add(binary.getPath());
                command.addAll(Arrays.asList(cmd));
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        String progress = line;
                        mainHandler.post(() -> handler.onProgress(progress));
                    }
                }
                success = process.waitFor() == 0;
            } catch (Exception e) {
                output.append(e);
            }
            String message = output.toString();
            boolean succeeded = success;
            mainHandler.post(() -> {
                if (succeeded) handler.onSuccess(message);
                else handler.onFailure(message);
                handler.onFinish();
            });
        }).start();
    }

    private static File findBinary() {
        String path = System.getenv("PATH");
        List<String> dirs = new ArrayList<>();
        if (path != null) dirs.addAll(Arrays.asList(path.split(File.pathSeparator)));
        dirs.add("/usr/bin");
        for (String dir : dirs) {
            File file = new File(dir, "ffmpeg");
            if (file.isFile() && file.canExecute()) return file;
        }
        return null;
    }
}
