// Stand-in for the app's web server (not a library): the search op shared by the groups and channels areas.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * "Search" (search.SearchActivity): public groups (area "1") or channels (area "0") whose name
 * holds the query, as {id, name, pic, ownerid, members}, 25 from offset. Groups are listed once
 * public and approved; every channel is public. One op for both areas, told apart by "area".
 */
public class Search {
    static final int PAGE = 25;

    static void register(BackendServer s) {
        s.op("Search", Search::search);
    }

    static Object search(Call c) {
        c.me();
        String q = c.arg("query").toLowerCase(Locale.ROOT);
        if (q.length() < 2) throw new Call.Fail("The text is too short.");
        List<Map<String, Object>> all = new ArrayList<>();
        if (c.arg("area").equals("0")) {
            for (Channels.Channel ch : Channels.data(c).channels.values())
                if (ch.name.toLowerCase(Locale.ROOT).contains(q))
                    all.add(row(ch.id, ch.name, ch.pic, ch.owner, ch.members.size()));
        } else if (c.arg("area").equals("1")) {
            return Groups.search(c);
        } else throw new Call.Fail("Nothing is searched here.");
        int from = (int) Math.max(0, Channels.num(c.arg("offset")));
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size())));
    }

    static Map<String, Object> row(long id, String name, String pic, long owner, int members) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", name);
        m.put("pic", pic);
        m.put("ownerid", owner);
        m.put("members", members);
        return m;
    }
}
