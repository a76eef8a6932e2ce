/*
 * Mutable record of one education entry: university, field, start year and end year. All four are
 * strings with no parsing or range checks, so a year such as "2010" or "" is stored exactly as
 * given.
 */
package ir.melvono.baham.classes;

public class Education {
    private String university, unifield, StartYear, EndYear;

    public void set_university(String university) {
        this.university = university;
    }

    public void set_StartYear(String StartYear) {
        this.StartYear = StartYear;
    }

    public void set_EndYear(String EndYear) {
        this.EndYear = EndYear;
    }

    public String get_EndYear() {
        return EndYear;
    }

    public String get_university() {
        return university;
    }

    public String get_unifield() {
        return unifield;
    }

    public String get_StartYear() {
        return StartYear;
    }

    public void set_unifield(String unifield) {
        this.unifield = unifield;
    }
}
