// Stands in for danikula AndroidVideoCache's com.danikula.videocache.HttpProxyCacheServer: no local
// caching proxy runs; getProxyUrl hands back the address itself, so the player streams it directly.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;

public class HttpProxyCacheServer {

    private HttpProxyCacheServer() {
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        /**
         * Ignored, like cacheDirectory: nothing is cached.
         */
        public Builder maxCacheFilesCount(int count) {
            return this;
        }

        public Builder cacheDirectory(File file) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
