package findu.mk.findu.utils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the Retrofit for the server at Static.SERVER_PATH. The instance is kept and built again
 * only when SERVER_PATH has changed since it was made.
 */
public class ApiClient {
    private static Retrofit retrofit;
    private static String baseUrl;

    public static synchronized Retrofit getClient() {
        // Retrofit needs a base URL that ends with "/" for the relative endpoint paths.
        String url = Static.SERVER_PATH.endsWith("/") ? Static.SERVER_PATH : Static.SERVER_PATH + "/";
        if (retrofit == null || !url.equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            baseUrl = url;
        }
        return retrofit;
    }
}
