package com.norvinex.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIUtils {
    // The gym server: this machine's, unless the gym.server setting names another.
    public static String BASE_URL = System.getProperty("gym.server", "http://127.0.0.1:8086/");
    /**
     * Null until the first call to getAPIService.
     */
    private static Retrofit retrofit;

    public static APIService getAPIService() {
        // Built once and kept while BASE_URL stays the same; a new BASE_URL, as the tests set for
        // each gym server, makes a new Retrofit on the next call.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(BASE_URL)) {
            final Handler mainThread = new Handler(Looper.getMainLooper());
            // BASE_URL must end in "/", or building throws.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Answers come back on the main thread, where the screens update their views.
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable runnable) {
                            mainThread.post(runnable);
                        }
                    })
                    .build();
        }
        return retrofit.create(APIService.class);
    }
}
