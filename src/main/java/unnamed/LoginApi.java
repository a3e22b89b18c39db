/*
 * Retrofit endpoint that posts credential JSON to the login path and returns JSON.
 */
package unnamed;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginApi {
    @POST("/api/auth/login")
    Call<JsonObject> login(@Body JsonObject credentials);
}
