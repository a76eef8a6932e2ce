package ir.melvono.baham.enums;

/** What ConfirmGroupActivity moderates (the "Type" extra). */
public enum RequestType {
    GroupName, GroupReport, ChannelReport
}
