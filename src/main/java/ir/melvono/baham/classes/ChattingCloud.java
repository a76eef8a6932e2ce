package ir.melvono.baham.classes;

import java.util.List;

/** The server's chatting list: the people in a city, and my active chatting tool (1 ghost, 2 more view). */
public class ChattingCloud {
    public List<UserInfo> users;
    public int extra_status;
}
