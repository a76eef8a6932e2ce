/*
 * Holds a state and a city as strings. Both are "" until set, so getters return "" rather than
 * null unless null is passed in.
 */
package ir.melvono.baham.classes;

public class Location {
    private String State = "", City = "";

    public void set_State(String State) {
        this.State = State;
    }

    public void set_City(String city) {
        this.City = city;
    }

    public String get_State() {
        return State;
    }

    public String get_City() {
        return City;
    }
}
