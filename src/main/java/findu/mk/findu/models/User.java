/*
 * Holds a user as exchanged with the server through Gson: the JSON key _id is read into id, while
 * fullname and avatar keep their own keys, each read and written through plain accessors.
 */
package findu.mk.findu.models;

import com.google.gson.annotations.SerializedName;

/**
 * A user. avatar is a link, usually relative to the server path.
 */
public class User {
    @SerializedName("_id")
    private String id;
    private String fullname;
    private String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
