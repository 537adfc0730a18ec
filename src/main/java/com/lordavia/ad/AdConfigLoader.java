/*
 * Loads the ad strategy configuration and hands it to a listener, which must be the Context passed
 * in. The local task first reads JSON cached in the "remote_config" preferences under
 * "ads_strategy", then falls back to a bundled asset, and finally to a sample config. After
 * delivering the result, it compares the hours elapsed since "ads_update_time" with the config's
 * update cycle and may signal that the config is outdated. The remote task builds a URL from the
 * package name, category and sub-category, then fetches it with 10-second timeouts. It stamps the
 * fetch time and caches any JSON that parses, so the next local load reads that cached copy.
 */
package com.lordavia.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lordavia.ad.network.NetworkUtils;
import com.lordavia.ad.strategy.AdsConfig;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.TimeUnit;

public class AdConfigLoader {


    /**
     * The remoted flag is false for the cached or asset path and true for a fresh network fetch;
     * onConfigOutdated is raised only by the local path, right after onConfigLoaded.
     */
    public interface ConfigListener {
        void onConfigLoaded(final AdsConfig adsConfig, boolean remoted);

        void onConfigOutdated();
    }

    static class LocalConfigTask extends AsyncTask<String, String, AdsConfig> {
        private AssetManager assets;
        private String packageName;
        private SharedPreferences prefs;

        private String fileName;
        private ConfigListener listener;

        /**
         * The listener is set only when the Context itself implements ConfigListener; otherwise
         * the task still runs but its result is dropped.
         */
        public LocalConfigTask(Context context, String fileName) {
            packageName = context.getPackageName();
            assets = context.getAssets();
            this.fileName = fileName;
            prefs = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);

            if (context instanceof ConfigListener) {
                listener = (ConfigListener) context;
            }
        }

        @Override
        protected AdsConfig doInBackground(String... params) {
            AdsConfig config = null;
            InputStream in = null;
            Reader reader = null;

            // An empty string means nothing has been cached yet, so cached remote JSON always
            // takes priority over the bundled asset file.
            String str = prefs.getString("ads_strategy", "");

            try {
                if (!TextUtils.isEmpty(str)) {
                    config = new Gson().fromJson(str, AdsConfig.class);
                } else {
                    in = assets.open(fileName);
                    reader = new InputStreamReader(in);
                    config = new Gson().fromJson(reader, AdsConfig.class);
                    reader.close();
                }
            } catch (JsonSyntaxException e) {
            } catch (IOException e) {
            }
            // A malformed cache or a missing or unreadable asset leaves config null here, and
            // onPostExecute replaces it with the sample configuration.
            return config;
        }

        @Override
        protected void onPostExecute(AdsConfig config) {
            // This is stored in seconds by RemoteConfigTask; it defaults to 0 when no fetch has
            // ever been recorded.
            long updateTime = prefs.getLong("ads_update_time", 0);
            if (config == null) {
                config = AdsConfig.getSampleAdConfiguration(packageName);
            }
            // Elapsed hours come from seconds: if now is 7200 s past updateTime, hours is 2.0.
            // With the default of 0, hours is huge, so any non-null cycle reports the config as
            // outdated.
            float hours = ((System.currentTimeMillis() / 1000f) - updateTime) / 3600f;

            if (listener != null) {
                listener.onConfigLoaded(config, false);

                // A config without an update cycle is never reported as outdated; a cycle of 1
                // hour with 2.0 elapsed hours triggers onConfigOutdated.
                if (config.getUpdateCycle() != null && config.getUpdateCycle().getHours() < hours) {
                    listener.onConfigOutdated();
                }
            }
        }
    }

    /**
     * 直接读广告配置文件
     */
    public static void loadLocalConfig(Context context, String fileName) {
        AsyncTask<String, String, AdsConfig> localConfigTask = new LocalConfigTask(context, fileName);
        // From API 11 the parallel pool is used so this load does not queue behind other
        // AsyncTasks on the serial executor.
        if (Build.VERSION.SDK_INT >= 11) {
            localConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            localConfigTask.execute(new String[0]);
        }
    }


    static class RemoteConfigTask extends AsyncTask<String, String, AdsConfig> {
        private String packageName;
        private SharedPreferences prefs;
        private boolean enabled;
        private ConfigListener listener;
        private String category;
        private String subCategory;


        public RemoteConfigTask(Context context) {
            packageName = context.getPackageName();
            prefs = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
            // Network availability is sampled once, at construction; if it is false,
            // doInBackground returns null without a request.
            enabled = NetworkUtils.isNetworkAvailable(context);

            if (context instanceof ConfigListener) {
                listener = (ConfigListener) context;
            }
        }




        public void setSubCategory(String subCategory) {
            this.subCategory = subCategory;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        @Override
        protected AdsConfig doInBackground(String... params) {

            AdsConfig config = null;

            if (enabled) {
                // Dots become underscores, so "com.foo.app" gives the key "com_foo_app" and the
                // file "com_foo_app.json".
                String packageKey = packageName.replaceAll("\\.", "\\_");
                String fileName = packageKey + ".json";


                // The system property "adconfig.url" points a run at another server.
                String remoteconfigUrl = System.getProperty("adconfig.url", "https://www.adconfig.example/remoteconfig/");

                StringBuilder sb = new StringBuilder(remoteconfigUrl);

                // Without a sub-category and with category "games", the URL is base +
                // "games/com_foo_app.json". With sub-category "x", it becomes base +
                // "com_foo_app/games/x/config.json".
                if (TextUtils.isEmpty(subCategory)) {
                    if (!TextUtils.isEmpty(category)) {
                        sb.append(category + "/");
                    }
                    sb.append(fileName);
                } else {

                    sb.append(packageKey + "/");
                    if (!TextUtils.isEmpty(category)) {
                        sb.append(category + "/");
                    }
                    if (!TextUtils.isEmpty(subCategory)) {
                        sb.append(subCategory + "/");
                    }
                    sb.append("config.json");
                }

                String url = sb.toString();
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                Request request = builder.build();
                try {
                    OkHttpClient.Builder client = new OkHttpClient.Builder();
                    client.connectTimeout(10, TimeUnit.SECONDS);
                    client.readTimeout(10, TimeUnit.SECONDS);
                    Response response = client.build().newCall(request).execute();
                    if (response != null) {
                        // The time is stamped for any response, including 404 or 500, so a failed
                        // fetch also restarts the update-cycle clock.
                        prefs.edit().putLong("ads_update_time", System.currentTimeMillis() / 1000).apply();

                        // Any code other than 404 or 500 with a body is read and parsed as
                        // configuration.
                        if (response.code() != 404 && response.code() != 500 && response.body() != null) {
                            String json = response.body().string();
                            if (!TextUtils.isEmpty(json)) {
                                config = new Gson().fromJson(json, AdsConfig.class);
                                if (config != null) {
                                    // Only JSON that parses to a non-null config is cached, and it
                                    // is stored as the raw text that LocalConfigTask later parses
                                    // again.
                                    prefs.edit().putString("ads_strategy", json).apply();
                                }
                            }
                        }
                        response.close();
                    }
                } catch (IOException e) {
                    // Network and parse failures also stamp the time, so the local path won't
                    // report the config outdated again until a full cycle has passed.
                    prefs.edit().putLong("ads_update_time", System.currentTimeMillis() / 1000).apply();
                } catch (JsonSyntaxException e) {
                    prefs.edit().putLong("ads_update_time", System.currentTimeMillis() / 1000).apply();
                }
            }
            return config;

        }


        @Override
        protected void onPostExecute(AdsConfig config) {
            super.onPostExecute(config);
            // A null result (no network, an error, or an unparsable body) produces no callback, so
            // whatever config the listener already had stays in use.
            if (listener != null && config != null) {
                listener.onConfigLoaded(config, true);

            }
        }
    }


    /**
     * 加载远程广告配置
     */
    public static void loadConfig(Context context) {
        loadRemoteConfig(context, null, null);
    }

    /**
     * Either argument may be null; a non-empty sub-category switches the URL to the per-package
     * folder layout ending in config.json.
     */
    public static void loadRemoteConfig(Context context,@Nullable String category,@Nullable String subCategory) {
        RemoteConfigTask remoteConfigTask = new RemoteConfigTask(context);
        remoteConfigTask.setCategory(category);
        remoteConfigTask.setSubCategory(subCategory);
        if (Build.VERSION.SDK_INT >= 11) {
            remoteConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            remoteConfigTask.execute(new String[0]);
        }
    }


}
