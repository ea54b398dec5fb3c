/*
 * Lazily creates one shared Retrofit instance with a Gson converter and an OkHttp client with long
 * timeouts, aimed at the api.url system property or a default URL.
 */
package util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Client {

    /**
     * Retrofit needs a base URL ending in a slash, so the "." endpoint path resolves to this URL.
     */
    private static final String API_URL = System.getProperty("api.url", "http://api.example/007Gods/mapp/");
    private static Retrofit retrofit;
    private static OkHttpClient.Builder clientBuilder;

    public static Retrofit getClient(){

        if (clientBuilder == null){
            clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(750, TimeUnit.SECONDS);
            clientBuilder.readTimeout(750, TimeUnit.SECONDS);
        }
        // The client builder is built only here, so later changes to clientBuilder do not reach
        // the cached instance.
        if(retrofit == null){
           retrofit = new  Retrofit.Builder().baseUrl(API_URL)
                   .client(clientBuilder.build())
                   .addConverterFactory(GsonConverterFactory.create())
                   .build();
        }
        return retrofit;
    }
}
