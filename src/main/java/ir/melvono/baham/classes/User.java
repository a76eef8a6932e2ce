/*
 * Mutable user profile holding ids, counters, lock and status values as ints, descriptive text as
 * Strings, an education list, a location and a selection flag. Most String fields start as empty
 * strings and the education list starts as an empty ArrayList, while Score, StatusText, fStudy,
 * friends, Chanels and UserLocation start as null. Setters store values as given, so null can
 * still replace those defaults.
 */
package ir.melvono.baham.classes;

import java.util.ArrayList;
import java.util.List;

public class User {
    /**
     * Status starts at -1, while every other int here starts at 0, so a status of 0 differs from
     * one never set.
     */
    private int user_id, Status = -1, sex,user_score,user_level,golden,private_message_lock,picture_lock,Reg,CFollowStatus,CFollwer,CFollowing,CPages,ChatStatus,grade;
    /**
     * The empty-string initializers mean these getters return "" until a setter stores something
     * else, including null.
     */
    private String Score,Profile_Picture = "", Cover_Picture = "", OtherName = "", BirthDay = "", work = "", skills = "", workplace = "",StatusText,fStudy,friends,Chanels;
    private List<Education> UserEducation = new ArrayList<>();
    /**
     * Username starts empty, and get_username also maps a later null back to an empty string, the
     * only getter in this class to do so.
     */
    private String Username = "";
    private boolean Selected = false;
    private Location UserLocation;

    /**
     * getMyFriends and getMyChanels read the friends and Chanels fields, which have no
     * initializer, so they return null until their setters run.
     */
    public String getMyFriends() {
        return friends;
    }

    public void setMyFriends(String friends) {
        this.friends = friends;
    }

    public String getMyChanels() {
        return Chanels;
    }

    public void setMyChanels(String chanels) {
        Chanels = chanels;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getFstudy() {
        return fStudy;
    }

    public void setFstudy(String fstudy) {
        fStudy = fstudy;
    }

    public int get_CFollowStatus() {
        return CFollowStatus;
    }

    public void set_CFollowStatus(int cFollowStatus) {
        CFollowStatus = cFollowStatus;
    }

    public void Set_StatusText(String txt) {
        StatusText = txt;
    }

    public String get_StatusText() {
        return StatusText;
    }

    public int get_CPages() {
        return CPages;
    }

    public int get_CFollwer() {
        return CFollwer;
    }

    public int get_CFollowing() {
        return CFollowing;
    }

    public void set_CFollwer(int CFollwer) {
        this.CFollwer = CFollwer;
    }

    public void set_CFollowing(int CFollowing) {
        this.CFollowing = CFollowing;
    }

    public void set_CPages(int CPages) {
        this.CPages = CPages;
    }

    /**
     * Selected starts false and changes only through set_Selected.
     */
    public boolean get_Selected() {
        return Selected;
    }

    public void set_Selected(boolean selected) {
        Selected = selected;
    }

    public String get_username() {
        return Username == null ? "":Username;
    }

    public void set_username(String username) {
        Username = username;
    }

    /**
     * UserLocation has no initializer, so get_UserLocation returns null until this is called.
     */
    public void set_UserLocation(Location UserLocation) {
        this.UserLocation = UserLocation;
    }

    public Location get_UserLocation() {
        return UserLocation;
    }

    /**
     * Replaces the list reference rather than copying entries, so a null argument makes
     * get_Education return null, and later changes to the caller's list show through here.
     */
    public void Set_UserEducation(List<Education> Degrees) {
        UserEducation = Degrees;
    }

    public List<Education> get_Education() {
        return UserEducation;
    }

    /**
     * user_id is an int, so get_user_id returns 0 before this is called.
     */
    public void set_user_id(int user_id) {
        this.user_id = user_id;
    }

    public String get_Profile_Picture() {
        return Profile_Picture;
    }

    public void set_Profile_Picture(String profile_Picture) {
        this.Profile_Picture = profile_Picture;
    }

    public String get_Cover_Picture() {
        return Cover_Picture;
    }

    public void set_Cover_Picture(String cover_Picture) {
        this.Cover_Picture = cover_Picture;
    }

    public String get_BirthDay() {
        return BirthDay;
    }

    public void set_BirthDay(String birthDay) {
        this.BirthDay = birthDay;
    }

    public String get_OtherName() {
        return OtherName;
    }

    public void set_OtherName(String other_name) {
        this.OtherName = other_name;
    }

    public String get_work() {
        return work;
    }

    public void set_work(String work) {
        this.work = work;
    }

    public String get_skills() {
        return skills;
    }

    public void set_skills(String skills) {
        this.skills = skills;
    }

    public String get_workplace() {
        return workplace;
    }

    public void set_workplace(String workplace) {
        this.workplace = workplace;
    }

    /**
     * No range check: any int is stored, including the starting value -1.
     */
    public void set_Status(int status) {
        Status = status;
    }

    public void set_sex(int sex) {
        this.sex = sex;
    }

    public int get_Sex() {
        return sex;
    }

    public int get_Status() {
        return Status;
    }

    public int get_user_id() {
        return user_id;
    }

    public int getPrivate_message_lock() {
        return private_message_lock;
    }

    public void setPrivate_message_lock(int private_message_lock) {
        this.private_message_lock = private_message_lock;
    }

    public int getPicture_lock() {
        return picture_lock;
    }

    public void setPicture_lock(int picture_lock) {
        this.picture_lock = picture_lock;
    }

    public int getUser_score() {
        return user_score;
    }

    public void setUser_score(int user_score) {
        this.user_score = user_score;
    }

    public int getUser_level() {
        return user_level;
    }

    public void setUser_level(int user_level) {
        this.user_level = user_level;
    }

    /**
     * Score is a String kept apart from the int user_score read by getUser_score; setting one does
     * not change the other.
     */
    public String getScore() {
        return Score;
    }

    public void setScore(String score) {
        Score = score;
    }

    public int getGolden() {
        return golden;
    }

    public void setGolden(int golden) {
        this.golden = golden;
    }

    public int getReg() {
        return Reg;
    }

    public void setReg(int reg) {
        Reg = reg;
    }

    public int getChatStatus() {
        return ChatStatus;
    }

    public void setChatStatus(int chatStatus) {
        ChatStatus = chatStatus;
    }
}
