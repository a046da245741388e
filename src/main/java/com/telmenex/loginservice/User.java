/*
 * Holds a user's account and profile fields and carries them between components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the private Parcel constructor reads them
 * back in that same order. Android rebuilds a User from a parcel through CREATOR, for example when
 * a Bundle or Intent extra is read. Null strings and a null gender survive the round trip.
 */
package com.telmenex.loginservice;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {

    public enum GENDER {
        男,
        女
    }

    private int id;
    private String username;
    private String password;
    private String name;
    private String nickName;
    private String headPicUrl;
    private String phone;
    private GENDER gender;
    private int type;

    public User() {
    }

    /**
     * Reads must follow writeToParcel field for field. If a field is added to only one side, or at
     * different positions, every later field is read misaligned.
     */
    private User(Parcel in) {
        id = in.readInt();
        username = in.readString();
        password = in.readString();
        name = in.readString();
        nickName = in.readString();
        headPicUrl = in.readString();
        phone = in.readString();
        // readSerializable returns null when null was written, so a user without a gender comes
        // back with a null gender.
        gender = (GENDER) in.readSerializable();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(name);
        dest.writeString(nickName);
        dest.writeString(headPicUrl);
        dest.writeString(phone);
        // The enum is written as a Serializable object, which Android's Parcel supports along with
        // null.
        dest.writeSerializable(gender);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR when it unparcels a User.
     * Renaming it or making it non-static breaks getParcelable on Bundles and Intents.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public void setHeadPicUrl(String headPicUrl) {
        this.headPicUrl = headPicUrl;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public GENDER getGender() {
        return gender;
    }

    public void setGender(GENDER gender) {
        this.gender = gender;
    }

    public void setType(int type) {
        this.type = type;
    }
}
