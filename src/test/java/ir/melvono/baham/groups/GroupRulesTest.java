/*
 * Checks the server's group rules directly through the web API, with no screens: each test makes
 * fresh accounts with user, creates groups with group, and asserts on what call, ok and json
 * return. The rules covered are message delivery, membership and managers, the block list, privacy
 * and the supervisor's approval of names, reports and deletion, coin cost and name length, and
 * member paging. The supervisor account is shared by the tests and made on first use, and listed
 * scans the public list category by category.
 */
package ir.melvono.baham.groups;

import static ir.melvono.baham.groups.GroupApi.call;
import static ir.melvono.baham.groups.GroupApi.group;
import static ir.melvono.baham.groups.GroupApi.id;
import static ir.melvono.baham.groups.GroupApi.json;
import static ir.melvono.baham.groups.GroupApi.ok;
import static ir.melvono.baham.groups.GroupApi.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;

import ir.melvono.baham.Screens;

/** The server rules the group jobs rest on (the backend stand-in through the web API). */
public class GroupRulesTest {

    /**
     * Walks every category of GetPublicGroups and each category's Groups array, returning true at
     * the first matching gid; an empty list gives false.
     */
    static boolean listed(String asUser, String gid) throws Exception {
        for (JsonElement category : json(asUser, "GetPublicGroups").getAsJsonArray())
            for (JsonElement g : category.getAsJsonObject().getAsJsonArray("Groups"))
                if (g.getAsJsonObject().get("gid").getAsString().equals(gid)) return true;
        return false;
    }

    /**
     * Logs the fixed supervisor account in and creates it only when the login fails, so repeated
     * calls across tests reuse one account.
     */
    static String supervisor() throws Exception {
        if (!ok(call("supervisor", "Login", "username", "supervisor", "password", "secret12")))
            Screens.newAccount("supervisor", "secret12", "09350000001");
        return "supervisor";
    }

    /** Sends answer with the local id once; the others get them newest first, without their own. */
    @Test
    public void messagesEchoTheLocalIdAndComeNewestFirst() throws Exception {
        String a = user("mA"), b = user("mB"), outsider = user("mC");
        String gid = group(a, "Readers", false, id(b));
        // Each send replies with the caller's local_id.
        assertEquals("111", call(a, "SendGroupMSG", "text", "hello", "gid", gid, "local_id", "111", "sticker", "", "extra_data", ""));
        // Sending the same local_id again returns it again; B's count of two below shows the
        // repeat was not stored twice.
        assertEquals("111", call(a, "SendGroupMSG", "text", "hello", "gid", gid, "local_id", "111", "sticker", "", "extra_data", ""));
        assertEquals("222", call(b, "SendMSG_OnGroup", "gid", gid, "local_id", "222", "sources", "/x.jpg", "text", "",
                "file_title", "x.jpg", "video_length", "0", "file_size", "10", "file_url", "http://127.0.0.1/upload/x.jpg", "extra_data", ""));
        assertEquals("333", call(a, "SendGroupMSG", "text", "", "gid", gid, "local_id", "333", "sticker", "5_1001", "extra_data", ""));
        // Someone outside the group cannot post.
        assertFalse(ok(call(outsider, "SendGroupMSG", "text", "spam", "gid", gid, "local_id", "1", "sticker", "", "extra_data", "")));

        // From last_mid 0, B gets A's two messages newest first, the sticker and then a single
        // hello; B's own file message is left out.
        JsonArray forB = json(b, "Get_Groups_MSG", "gids", gid, "last_mid", "0", "background", "1").getAsJsonArray();
        assertEquals(2, forB.size());
        assertEquals("5_1001", forB.get(0).getAsJsonObject().get("sticker").getAsString());
        assertEquals("hello", forB.get(1).getAsJsonObject().get("MText").getAsString());
        long newest = forB.get(0).getAsJsonObject().get("MID").getAsLong();
        // Asking after the newest MID returns nothing, so last_mid excludes the message it names.
        assertEquals(0, json(b, "Get_Groups_MSG", "gids", gid, "last_mid", String.valueOf(newest), "background", "0").getAsJsonArray().size());
        JsonArray forA = json(a, "Get_Groups_MSG", "gids", gid, "last_mid", "0", "background", "1").getAsJsonArray();
        // A sees only B's file message, with the file URL in MPic.
        assertEquals(1, forA.size());
        assertEquals("http://127.0.0.1/upload/x.jpg", forA.get(0).getAsJsonObject().get("MPic").getAsString());
        // A non-member gets an empty list rather than a failure.
        assertEquals(0, json(outsider, "Get_Groups_MSG", "gids", gid, "last_mid", "0", "background", "1").getAsJsonArray().size());
    }

    /** A removed member is blocked until unblocked; only the owner and managers manage; the owner cannot leave. */
    @Test
    public void membersManagersAndTheBlockList() throws Exception {
        String owner = user("rO"), m1 = user("rM"), m2 = user("rN"), m3 = user("rP");
        // Three members plus the owner, four in all, in a public group.
        String gid = group(owner, "Runners", true, id(m1) + "," + id(m2) + "," + id(m3));
        // A plain member cannot remove another, and the owner cannot leave its own group.
        assertFalse(ok(call(m1, "LeftFromGroup", "gid", gid, "user_id", id(m2))));
        assertFalse(ok(call(owner, "LeftFromGroup", "gid", gid, "user_id", id(owner))));
        assertTrue(ok(call(owner, "SetGroupManager", "gid", gid, "user_id", id(m1))));
        // After the promotion GManagers holds m1's id alone, and any member can read it.
        assertEquals(id(m1), json(m2, "GetGroupInfo", "gid", gid, "offset", "0").getAsJsonObject().get("GManagers").getAsString());
        assertEquals(1, json(m2, "GetGroupManagers", "gid", gid).getAsJsonArray().size());

        // A manager's removal also blocks m2: rejoining fails and m2 heads the block list.
        assertTrue(ok(call(m1, "LeftFromGroup", "gid", gid, "user_id", id(m2))));
        assertFalse(ok(call(m2, "JoinTo_Group", "gid", gid)));
        JsonArray blocked = json(m1, "GetGroupBlockList", "gid", gid, "offset", "0", "search", "").getAsJsonArray();
        assertEquals(id(m2), blocked.get(0).getAsJsonObject().get("user_id").getAsString());
        // A plain member cannot unblock; after the manager m1 does, m2 can join again.
        assertFalse(ok(call(m3, "UnBlockUserFromGroup", "gid", gid, "user_id", id(m2))));
        assertTrue(ok(call(m1, "UnBlockUserFromGroup", "gid", gid, "user_id", id(m2))));
        assertTrue(ok(call(m2, "JoinTo_Group", "gid", gid)));

        // A manager cannot drop its own role; the owner can, after which m1 can no longer remove
        // others.
        assertFalse(ok(call(m1, "DeleteGroupManager", "gid", gid, "user_id", id(m1))));
        assertTrue(ok(call(owner, "DeleteGroupManager", "gid", gid, "user_id", id(m1))));
        assertFalse(ok(call(m1, "LeftFromGroup", "gid", gid, "user_id", id(m3))));
        // Leaving oneself is allowed, so the count ends at 3: the owner, m1 and m2, who rejoined.
        assertTrue(ok(call(m3, "LeftFromGroup", "gid", gid, "user_id", id(m3))));
        assertEquals("3", json(owner, "GetGroupInfo", "gid", gid, "offset", "0").getAsJsonObject().get("Members_Count").getAsString());
    }

    /** Private groups stay hidden; public ones are listed once a supervisor approves the name. */
    @Test
    public void privacyAndNameApproval() throws Exception {
        String owner = user("pO"), other = user("pX"), sup = supervisor();
        String secret = group(owner, "Hidden", false, "");
        // A private group's info and join are refused to outsiders, and it never appears in the
        // public list.
        assertFalse(ok(call(other, "GetGroupInfo", "gid", secret, "offset", "0")));
        assertFalse(ok(call(other, "JoinTo_Group", "gid", secret)));
        assertFalse(listed(other, secret));

        String open = group(owner, "Open door", true, "");
        String bad = group(owner, "Bad name", true, "");
        // Public groups stay unlisted until approved, and only the supervisor may read the pending
        // names.
        assertFalse(listed(other, open));
        assertFalse(ok(call(other, "GetGroupNames")));
        String openRequest = null, badRequest = null;
        for (JsonElement n : json(sup, "GetGroupNames").getAsJsonArray()) {
            if (n.getAsJsonObject().get("gid").getAsString().equals(open)) openRequest = n.getAsJsonObject().get("ID").getAsString();
            if (n.getAsJsonObject().get("gid").getAsString().equals(bad)) badRequest = n.getAsJsonObject().get("ID").getAsString();
        }
        // Status 1 lists the open group; status 3 refuses the bad name, which then cannot be
        // approved.
        assertTrue(ok(call(sup, "SetGroupNameStatus", "id", openRequest, "status", "1")));
        assertTrue(ok(call(sup, "SetGroupNameStatus", "id", badRequest, "status", "3")));
        assertFalse(ok(call(sup, "SetGroupNameStatus", "id", badRequest, "status", "1")));
        assertTrue(listed(other, open));
        assertFalse(listed(other, bad));
        // The refused group ends with GType 0 and stays out of the list, while the approved one
        // can be joined directly.
        assertEquals(0, json(owner, "GetGroupInfo", "gid", bad, "offset", "0").getAsJsonObject().get("GType").getAsInt());
        assertTrue(ok(call(other, "JoinTo_Group", "gid", open)));

        // A report with a three-letter text is refused; the longer one is accepted.
        assertFalse(ok(call(other, "ReportGroup", "gid", open, "text", "bad")));
        assertTrue(ok(call(other, "ReportGroup", "gid", open, "text", "It is full of spam")));
        String report = null;
        for (JsonElement r : json(sup, "GetGroupsReport").getAsJsonArray())
            if (r.getAsJsonObject().get("gid").getAsString().equals(open)) report = r.getAsJsonObject().get("ID").getAsString();
        // Marking a report handled works once; a second attempt on the same ID fails.
        assertTrue(ok(call(sup, "SetGroupReportStatus", "id", report)));
        assertFalse(ok(call(sup, "SetGroupReportStatus", "id", report)));

        // A member cannot delete the group, and even the supervisor's reason "no" is refused; with
        // a longer reason the group leaves the public list.
        assertFalse(ok(call(other, "DeleteGroup", "gid", open, "reason", "no")));
        assertFalse(ok(call(sup, "DeleteGroup", "gid", open, "reason", "no")));
        assertTrue(ok(call(sup, "DeleteGroup", "gid", open, "reason", "Against the rules")));
        assertFalse(listed(other, open));
    }

    /** A group costs coins and needs a name of more than 3 letters; edits are the owner's. */
    @Test
    public void creatingAndEditing() throws Exception {
        String owner = user("cO"), member = user("cM");
        // A three-letter name is refused outright.
        assertFalse(ok(call(owner, "Create_Group", "public", "0", "members", "", "name", "abc", "logo", "")));
        String gid = group(owner, "Walkers", false, id(member));
        // One group took 20 of the 100 coins, leaving 80 in MyCoins.
        assertEquals(80, json(owner, "Get_Service_Price", "service", "create_group").getAsJsonObject().get("MyCoins").getAsInt());
        // Four more groups make five, which at 20 coins each spends the 100; the sixth create is
        // refused.
        for (int i = 0; i < 4; i++) group(owner, "Group " + i, false, "");
        assertFalse(ok(call(owner, "Create_Group", "public", "0", "members", "", "name", "One more", "logo", "")));

        // Only the owner may edit, and the member then sees the new description; the member cannot
        // fetch the invite link either.
        assertFalse(ok(call(member, "EditGroup", "public", "0", "gid", gid, "name", "Mine now", "desc", "", "logo", "")));
        assertTrue(ok(call(owner, "EditGroup", "public", "0", "gid", gid, "name", "Walkers club", "desc", "Every Friday", "logo", "")));
        assertEquals("Every Friday", json(member, "GetGroupInfo", "gid", gid, "offset", "0").getAsJsonObject().get("Desc").getAsString());
        assertFalse(ok(call(member, "GetGroupLink", "gid", gid, "mode", "0")));
        // When the owner deletes the group, it leaves the member's list.
        assertTrue(ok(call(owner, "DeleteGroup", "gid", gid, "reason", "I Am Admin !")));
        assertEquals(0, json(member, "GetMyGroups").getAsJsonArray().size());
    }

    /** The profile shows the first 25 members, then pages of 50 from offset 25. */
    @Test
    public void membersComeInPages() throws Exception {
        String owner = user("gO");
        StringBuilder ids = new StringBuilder();
        // Twenty-six member ids joined by commas, with none before the first; with the owner the
        // count is 27.
        for (int i = 0; i < 26; i++) ids.append(i == 0 ? "" : ",").append(id(user("gm" + i)));
        String gid = group(owner, "Big family", false, ids.toString());
        assertEquals("27", json(owner, "GetGroupInfo", "gid", gid, "offset", "0").getAsJsonObject().get("Members_Count").getAsString());
        // The info call returns only the first 25 members.
        assertEquals(25, json(owner, "GetGroupInfo", "gid", gid, "offset", "0").getAsJsonObject().getAsJsonArray("Members").size());
        // Paging from offset 25 returns the remaining 2, and from 75, past the end, an empty list.
        JsonArray more = json(owner, "Get_moreGroupMembers", "gid", gid, "offset", "25").getAsJsonArray();
        assertEquals(2, more.size());
        assertEquals(0, json(owner, "Get_moreGroupMembers", "gid", gid, "offset", "75").getAsJsonArray().size());
    }
}
