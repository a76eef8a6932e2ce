package ir.melvono.baham.classes;

import java.util.ArrayList;
import java.util.List;

import ir.melvono.baham.enums.mSupporterType;

/** What GetSupportTickets sends the support staff: the team's tickets and the caller's role. */
public class TicketManagerModel {
    private List<Ticket> Tickets = new ArrayList<>();
    private mSupporterType SupporterType;

    public List<Ticket> getTickets() {
        return Tickets;
    }

    public void setTickets(List<Ticket> tickets) {
        Tickets = tickets;
    }

    public mSupporterType getSupporterType() {
        return SupporterType;
    }
}
