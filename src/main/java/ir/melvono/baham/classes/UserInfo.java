/*
 * Nested user data: the outer object holds id, chat status, city, score, reg and a medals list,
 * and two inner classes hold picture and profile fields. Pic and Profile are non-static inner
 * classes, so each instance belongs to an enclosing UserInfo, and Pic reads its user id from that
 * object rather than storing its own. Only getLocation guards against null; the other object
 * getters can return null, including the boxed Integer values.
 */
package ir.melvono.baham.classes;

import java.util.List;

public class UserInfo {
    private int user_id,ChatStatus;
    private String city;
    private List<medals> medals;
    /**
     * Spelled proflie and returned by getProfile; nothing in this class assigns it, so it reads as
     * null unless set elsewhere.
     */
    private Profile proflie;
    private Pic Pic;
    /**
     * Boxed Integer, so getScore and getReg can return null, and unboxing a null into int throws
     * NullPointerException.
     */
    private Integer Score,Reg;

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setChatStatus(int chatStatus) {
        ChatStatus = chatStatus;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getChatStatus() {
        return ChatStatus;
    }

    /**
     * Maps a null city to an empty string.
     */
    public String getLocation() {
        return city == null ? "" : city;
    }

    public void setLocation(String city) {
        this.city = city;
    }

    public Profile getProfile() {
        return proflie;
    }

    public java.util.List<medals> getMedals() {
        return medals;
    }

    public Integer getScore() {
        return Score;
    }

    public Integer getReg() {
        return Reg;
    }

    public UserInfo.Pic getPic() {
        return Pic;
    }

    public class Pic {
        private String StatusText, PicLocation, cover_location, usercolor, user_gender,Username,more_like,hot_post,bdate;
        private Integer plock, mreg,user_score,golden,piclock;


        public String getUsername() {
            return Username;
        }

        public String getBdate() {
            return bdate;
        }

        public String getStatusText() {
            return StatusText;
        }

        public Integer getPlock() {
            return plock;
        }

        public String getPicLocation() {
            return PicLocation;
        }

        public String getCover_location() {
            return cover_location;
        }

        public String getUsercolor() {
            return usercolor;
        }

        public String getUser_gender() {
            return user_gender;
        }

        public String getMore_like() {
            return more_like;
        }

        public Integer getMreg() {
            return mreg;
        }

        /**
         * Returns the enclosing UserInfo's user_id boxed as Integer, so it follows setUser_id on
         * the outer object and is never null.
         */
        public Integer getUser_id() {
            return UserInfo.this.user_id;
        }

        public Integer getUser_score() {
            return user_score;
        }

        public Integer getGolden() {
            return golden;
        }

        public Integer getPiclock() {
            return piclock;
        }

        public String getHot_post() {
            return hot_post;
        }
    }

    /**
     * Profile keeps its own City field, separate from the outer city that getLocation returns.
     */
    public class Profile {
        private Integer grade,Status;
        private String City, Work, BirthDay, WorkPlace, OtherName,Skills,fStudy,State;

        public Integer getStatus() {
            return Status;
        }

        public String getSkills() {
            return Skills;
        }

        public String getfStudy() {
            return fStudy;
        }

        public String getState() {
            return State;
        }

        public Integer getGrade() {
            return grade;
        }

        public String getOtherName() {
            return OtherName;
        }

        public String getWork() {
            return Work;
        }

        public String getBirthDay() {
            return BirthDay;
        }

        public String getCity() {
            return City;
        }

        public String getWorkPlace() {
            return WorkPlace;
        }
    }

}
