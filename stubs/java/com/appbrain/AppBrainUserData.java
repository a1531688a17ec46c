// Stand-in for the AppBrain ad SDK (not served by any registry): what the app tells about its user.
package com.appbrain;

import android.location.Location;

import java.util.Date;
import java.util.List;

public class AppBrainUserData {

    public enum Gender {
        UNKNOWN, MALE
    }

    private final Location location;
    private final Date birthDate;
    private final Gender gender;
    private final List<String> keywords;

    public AppBrainUserData(Location location, Date birthDate, Gender gender, List<String> keywords) {
        this.location = location;
        this.birthDate = birthDate;
        this.gender = gender;
        this.keywords = keywords;
    }

    public Location getLocation() {
        return location;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public Gender getGender() {
        return gender;
    }

    public List<String> getKeywords() {
        return keywords;
    }
}
