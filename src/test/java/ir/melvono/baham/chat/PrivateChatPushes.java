package ir.melvono.baham.chat;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The pushes the backend stand-in sent to a device token, taken as the push service would. */
public class PrivateChatPushes {
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> pushes(String token) throws Exception {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        Class<?> server = system.loadClass("backend.BackendServer");
        Field shared = server.getDeclaredField("shared");
        shared.setAccessible(true);
        return (List<Map<String, String>>) system.loadClass("backend.Chat")
                .getMethod("pushes", server, String.class).invoke(null, shared.get(null), token);
    }
}
