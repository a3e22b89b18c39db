/*
 * Gson model of a tweet author that is also Java-serializable; getId returns the numeric id
 * required by Identifiable.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable, Identifiable {

    /**
     * A fixed serialVersionUID keeps instances written by Java serialization readable after
     * compatible class changes.
     */
    private static final long serialVersionUID = 4663450696842173958L;

    @SerializedName("id") public long id;
    @SerializedName("name") public String name;
    @SerializedName("screen_name") public String screenName;
    @SerializedName("email") public String email;
    @SerializedName("verified") public boolean verified;
    @SerializedName("profile_image_url_https") public String profileImageUrlHttps;

    @Override
    public long getId() {
        return id;
    }
}
