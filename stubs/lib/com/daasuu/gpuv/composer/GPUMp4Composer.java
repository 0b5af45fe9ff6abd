// Stands in for GPUVideo-android's com.daasuu.gpuv.composer.GPUMp4Composer. No GL encoder runs here:
// start() writes the source video to the destination as it is (fill mode and filter are not
// applied) on a worker thread, and reports progress, completion or failure to the listener there.
package com.daasuu.gpuv.composer;

import com.daasuu.gpuv.egl.filter.GlFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class GPUMp4Composer {

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    private final String srcPath;
    private final String destPath;
    private FillMode fillMode = FillMode.PRESERVE_ASPECT_FIT;
    private GlFilter filter;
    private Listener listener;

    public GPUMp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public GPUMp4Composer fillMode(FillMode fillMode) {
        this.fillMode = fillMode;
        return this;
    }

    public GPUMp4Composer filter(GlFilter filter) {
        this.filter = filter;
        return this;
    }

    public GPUMp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returns at once. onCanceled is never called here, since nothing can cancel.
     */
    public GPUMp4Composer start() {
        new Thread(this::compose).start();
        return this;
    }

    private void compose() {
        File src = new File(srcPath);
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destPath)) {
            // An empty source counts as 1 byte, so progress never divides by zero.
            long total = Math.max(1L, src.length());
            long written = 0L;
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                if (listener != null) listener.onProgress((double) written / total);
            }
        } catch (Exception e) {
            if (listener != null) listener.onFailed(e);
            return;
        }
        if (listener != null) listener.onCompleted();
    }
}
