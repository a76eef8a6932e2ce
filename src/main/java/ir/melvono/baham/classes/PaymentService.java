/*
 * Read-only holder for a coin balance and a list of Service entries, each with a price and extra
 * data as strings; nothing in the class assigns these fields.
 */
package ir.melvono.baham.classes;

import java.util.ArrayList;

public class PaymentService {

    private int MyCoins;
    private ArrayList<Service> services;

    public int getMyCoins() {
        return MyCoins;
    }

    public ArrayList<Service> getServices() {
        return services;
    }

    /**
     * Non-static inner class, so each Service instance is tied to an enclosing PaymentService.
     */
    public class Service{

        private String extra_data,price;

        public String getPrice() {
            return price;
        }

        public String getExtra_data() {
            return extra_data;
        }
    }
}
