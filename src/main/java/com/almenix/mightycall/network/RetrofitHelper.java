package com.almenix.mightycall.network;

import android.content.Context;

import com.almenix.mightycall.network.api.CRMApi;
import com.almenix.mightycall.network.api.DownloadAPI;
import com.almenix.mightycall.network.api.MobileAPI;
import com.almenix.mightycall.network.api.PrivateAPI;
import com.almenix.mightycall.network.api.PrivateApiAuthInterceptor;
import com.almenix.mightycall.network.api.PublicAPI;
import com.almenix.mightycall.network.api.PublicApiAuthInterceptor;
import com.almenix.mightycall.util.ContextProvider;

import java.io.File;
import java.net.URL;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services: the mobile API and the CRM API on their configured base URLs,
 * each with its Authorization interceptor, and a service on the host of any other URL.
 */
public class RetrofitHelper {

    private static final long CACHE_SIZE = 10L * 1024 * 1024;

    /**
     * One client whose connections, threads and cache every service shares.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static Cache cache;

    public PrivateAPI getPrivateAPI() {
        return build(MobileAPI.getInstance().getBaseUrl(), new PrivateApiAuthInterceptor(), false).create(PrivateAPI.class);
    }

    public PublicAPI getPublicAPI() {
        return build(CRMApi.getInstance().getUrl(), new PublicApiAuthInterceptor(), false).create(PublicAPI.class);
    }

    /**
     * The service's base is the scheme, host and port of url; callers pass the path themselves.
     * With useCache the replies go through the HTTP cache in the cache folder.
     */
    public DownloadAPI buildApiForUrl(URL url, Boolean useCache) {
        String baseUrl = url.getProtocol() + "://" + url.getAuthority() + "/";
        return build(baseUrl, null, Boolean.TRUE.equals(useCache)).create(DownloadAPI.class);
    }

    private Retrofit build(String baseUrl, Interceptor auth, boolean useCache) {
        OkHttpClient.Builder client = CLIENT.newBuilder();
        if (auth != null) {
            client.addInterceptor(auth);
        }
        if (useCache) {
            client.cache(getCache());
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private static synchronized Cache getCache() {
        Context context = ContextProvider.Companion.getContext();
        if (cache == null && context != null) {
            cache = new Cache(new File(context.getCacheDir(), "retrofit"), CACHE_SIZE);
        }
        return cache;
    }
}
