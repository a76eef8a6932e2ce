/*
 * Read-only set of server base addresses and a chat method. The address fields start as empty
 * strings, so their getters return "" rather than null when nothing is assigned.
 */
package ir.melvono.baham.classes;

import ir.melvono.baham.enums.ChatMethod;

public class BaseURLs {

    private String upServer = "", prServer = "", dlServer = "", StickerBaseURL = "";

    private ChatMethod ChatMethod_2;

    public String getStickerBaseURL() {
        return StickerBaseURL;
    }

    public String getUpServer() {
        return upServer;
    }

    public String getPrServer() {
        return prServer;
    }

    public String getDlServer() {
        return dlServer;
    }

    /**
     * Falls back to ChatMethod.XMPP when no method is stored, so this never returns null.
     */
    public ChatMethod getChatMethod() {
        return ChatMethod_2 == null ? ChatMethod.XMPP : ChatMethod_2;
    }
}
