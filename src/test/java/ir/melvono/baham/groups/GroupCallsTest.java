package ir.melvono.baham.groups;

import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.groups.GroupApi.call;
import static ir.melvono.baham.groups.GroupApi.group;
import static ir.melvono.baham.groups.GroupApi.id;
import static ir.melvono.baham.groups.GroupApi.logIn;
import static ir.melvono.baham.groups.GroupApi.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.classes.Extra_Data;
import ir.melvono.baham.classes.Group;
import ir.melvono.baham.classes.GroupMessages;
import ir.melvono.baham.classes.GroupProfile;
import ir.melvono.baham.classes.Groups;
import ir.melvono.baham.classes.LikerList;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

/**
 * The group calls as the chat, profile and list screens make them (those screens wait for other
 * areas' classes), and the replies read into the app's own models.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCallsTest {
    private final List<String> replies = Collections.synchronizedList(new ArrayList<>());

    private String await() throws InterruptedException {
        until("a reply", () -> !replies.isEmpty());
        return replies.remove(0);
    }

    @Test
    public void chatProfileAndListCalls() throws Exception {
        String me = user("nMe"), other = user("nOther");
        String gid = group(other, "Book club", false, id(me));
        MainActivity main = logIn(me);

        // The chat: a reply to a message, echoed by its local id; the other member's sync.
        Extra_Data reply = new Extra_Data();
        reply.setReply_messageID("77");
        reply.setReply_message("first");
        MainNetwork.SendGroupMSG(main, replies::add, e -> replies.add("error"), "hi all", gid, "1700000000123", "", reply);
        assertEquals("1700000000123", await());
        List<String> sources = new ArrayList<>(Collections.singletonList("/sdcard/a.mp4"));
        MainNetwork.SendMSG_OnGroup(main, replies::add, e -> replies.add("error"), gid, "1700000000124", sources, "clip",
                "a.mp4", "12", "2048", "http://127.0.0.1/upload/GroupsMedia/1/a.mp4", null);
        assertEquals("1700000000124", await());
        List<GroupMessages> synced = new Gson().fromJson(call(other, "Get_Groups_MSG", "gids", gid, "last_mid", "0", "background", "0"),
                new TypeToken<List<GroupMessages>>() {
                }.getType());
        assertEquals(2, synced.size());
        assertEquals(12, synced.get(0).getFLenght());
        assertEquals("2048", synced.get(0).FSize);
        assertEquals(1700000000123L, synced.get(1).getLocalID());
        assertEquals(Long.parseLong(id(me)), synced.get(1).getMOwnerID());
        assertTrue(synced.get(1).getExtra_data().contains("first"));

        // The profile: managers, members, and the owner's id as a number.
        MainNetwork.GetGroupInfo(main, replies::add, e -> replies.add("error"), gid, "0");
        GroupProfile profile = new Gson().fromJson(await(), GroupProfile.class);
        assertEquals(id(other), profile.getGOwnerID());
        assertEquals("", profile.getGManagers());
        assertEquals(2, profile.getMembers().size());
        MainNetwork.GetGroupBlockList(main, replies::add, e -> replies.add("error"), gid, 0, "");
        assertTrue(Public_Function.ShowJsonDialogISError(await()));

        // The lists: my groups, then the public groups (none of mine: it is private).
        MainNetwork.GetMyGroups(main, replies::add, e -> replies.add("error"));
        List<Group> mine = new Gson().fromJson(await(), new TypeToken<List<Group>>() {
        }.getType());
        assertEquals(1, mine.size());
        assertEquals(Integer.parseInt(gid), mine.get(0).getGid());
        assertEquals(Integer.parseInt(id(other)), mine.get(0).getGownerid());
        assertTrue(mine.get(0).isMember());
        MainNetwork.GetPublicGroups(main, replies::add, e -> replies.add("error"));
        List<Groups> categories = new Gson().fromJson(await(), new TypeToken<List<Groups>>() {
        }.getType());
        for (Groups category : categories)
            for (Group g : category.getGroups())
                assertTrue(g.getGid() != Integer.parseInt(gid));

        // Invite a friend, then leave.
        String friend = user("nFriend");
        MainNetwork.InviteToGroup(main, replies::add, e -> replies.add("error"), gid, id(friend));
        assertTrue(!Public_Function.ShowJsonDialogISError(await()));
        MainNetwork.Get_moreGroupMembers(main, replies::add, e -> replies.add("error"), gid, "0");
        List<LikerList> members = new Gson().fromJson(await(), new TypeToken<List<LikerList>>() {
        }.getType());
        assertEquals(3, members.size());
        MainNetwork.LeftFromGroup(main, replies::add, e -> replies.add("error"), gid, id(me));
        assertTrue(!Public_Function.ShowJsonDialogISError(await()));
        assertEquals("[]", call(me, "GetMyGroups"));
    }
}
