package unnamed;

import java.io.Serializable;

public class User implements Serializable, Identifiable {

    /**
     * Fixed so that earlier serialized users stay readable; changing it makes them fail to
     * deserialize.
     */
    private static final long serialVersionUID = 4663450696842173958L;

    @JsonField("id") public long id;
    @JsonField("name") public String name;
    @JsonField("screen_name") public String screenName;
    @JsonField("email") public String email;
    @JsonField("verified") public boolean verified;
    @JsonField("profile_image_url_https") public String profileImageUrlHttps;

    @Override
    public long getId() {
        return id;
    }
}
