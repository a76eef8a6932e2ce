/*
 * Sends the app's requests to the server over HttpURLConnection and blocks until the reply
 * arrives. SendMedia streams files as a multipart/form-data POST to the upload URL. The profile
 * and report methods each pass an op name and name/value pairs to postSync, which posts a
 * URL-encoded form to the base URL. Both paths add the caller's uid, uname and upw from ShareData,
 * and both turn a non-200 reply or a thrown exception into "". writeField and copy are the shared
 * helpers for building the multipart body and draining streams.
 */
package ir.melvono.baham.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import ir.melvono.baham.enums.MediaType;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.ShareData;

/**
 * Synchronous server calls; run them on a worker thread. They never return null.
 */
public class WebService_Manager {

    /**
     * Uploads the files (the media first, then e.g. its video screenshot) as one multipart POST to
     * {@link Public_Data#UploadBaseURL} with the fields uid, uname, upw, type and id.
     *
     * @return the stored media's path relative to UploadBaseURL, or "" when the upload failed
     */
    public static String SendMedia(Context ctx, List<String> paths, MediaType type, String id) {
        // Each part starts with "--" plus this boundary, and the body ends with the same boundary
        // followed by "--".
        String boundary = "----baham" + System.currentTimeMillis();
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(Public_Data.UploadBaseURL).openConnection();
            // Waits up to 30 s to connect and up to 120 s for each read of the reply after the
            // whole body is sent.
            con.setConnectTimeout(30000);
            con.setReadTimeout(120000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(con.getOutputStream());
            // The identity fields go first; a missing stored value is sent as an empty field.
            writeField(out, boundary, "uid", ShareData.getData(ctx, "MyID", ""));
            writeField(out, boundary, "uname", ShareData.getData(ctx, "uname", ""));
            writeField(out, boundary, "upw", ShareData.getData(ctx, "upw", ""));
            writeField(out, boundary, "type", type.name());
            writeField(out, boundary, "id", id == null ? "" : id);
            // Parts are named by their index, so the first path goes as file0 and the second as
            // file1, keeping the order given in paths.
            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i));
                out.writeBytes("--" + boundary + "\r\n");
                // The filename is encoded as UTF-8 with write, because writeBytes keeps only the
                // low byte of each char and would garble a non-ASCII name.
                out.write(("Content-Disposition: form-data; name=\"file" + i + "\"; filename=\"" + file.getName() + "\"\r\n").getBytes("UTF-8"));
                out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                // The finally block closes the file even if copying fails; the exception then
                // reaches the outer catch, which returns "".
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.writeBytes("\r\n");
            }
            out.writeBytes("--" + boundary + "--\r\n");
            out.flush();
            // Closing the stream completes the body; getResponseCode then sends the request and
            // waits for the status.
            out.close();
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = con.getInputStream();
            try {
                copy(in, body);
            } finally {
                in.close();
            }
            // The reply is trimmed so a trailing newline does not end up in the returned path.
            return body.toString("UTF-8").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on every exit, including both early "" returns and the exception path.
            if (con != null) con.disconnect();
        }
    }

    /**
     * Headers are ASCII and go through writeBytes, while the value is written as UTF-8. A null
     * value throws NullPointerException here, which SendMedia's catch turns into "".
     */
    private static void writeField(DataOutputStream out, String boundary, String name, String value) throws java.io.IOException {
        out.writeBytes("--" + boundary + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write(value.getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    /**
     * Reads up to 8192 bytes per pass and writes only the n bytes read, stopping at end of stream
     * (-1); it closes neither stream.
     */
    private static void copy(InputStream in, java.io.OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
    }

    // ---- profiles ----

    /**
     * Posts op with the caller's identity and the name/value pairs to {@link Public_Data#BaseURL}
     * and waits for the reply's text; "" when the call failed.
     */
    private static String postSync(Context ctx, String op, String... nameValues) {
        HttpURLConnection con = null;
        try {
            // For example, Send_Profile_Location with state "A" and city null yields
            // op=Send_Profile_Location&uid=…&uname=…&upw=…&state=A&city=.
            StringBuilder form = new StringBuilder("op=").append(java.net.URLEncoder.encode(op, "UTF-8"));
            String[] identity = {"uid", ShareData.getData(ctx, "MyID", ""), "uname", ShareData.getData(ctx, "uname", ""),
                    "upw", ShareData.getData(ctx, "upw", "")};
            // Walks both arrays two entries at a time; a trailing name with no value is dropped,
            // and a null value is sent as "".
            for (String[] pairs : new String[][]{identity, nameValues})
                for (int i = 0; i + 1 < pairs.length; i += 2)
                    form.append('&').append(java.net.URLEncoder.encode(pairs[i], "UTF-8")).append('=')
                            .append(java.net.URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
            con = (HttpURLConnection) new URL(Public_Data.BaseURL).openConnection();
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            java.io.OutputStream out = con.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 gives "" without reading the body.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = con.getInputStream();
            try {
                copy(in, body);
            } finally {
                in.close();
            }
            // Unlike SendMedia, the reply is not trimmed, so any whitespace the server sends stays
            // in the result.
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (con != null) con.disconnect();
        }
    }

    /** Reports a profile; "1" when the report was taken. */
    public static String Report_Bad_Profile(Context ctx, String userId, String text) {
        // Sent as op Report_Bad_Profile with the fields user_id and text.
        return postSync(ctx, "Report_Bad_Profile", "user_id", userId, "text", text);
    }

    /** The profile fields (ProfileEditor); each answers "1" when saved, "0" (or "") when not. */
    public static String Send_Profile_Status(Context ctx, String status) {
        return postSync(ctx, "Send_Profile_Status", "status", status);
    }

    public static String Send_Profile_Sex(Context ctx, String sex) {
        return postSync(ctx, "Send_Profile_Sex", "sex", sex);
    }

    public static String Send_Profile_OtherName(Context ctx, String text) {
        return postSync(ctx, "Send_Profile_OtherName", "text", text);
    }

    public static String Send_Profile_BirthDate(Context ctx, String text) {
        return postSync(ctx, "Send_Profile_BirthDate", "text", text);
    }

    public static String Send_Profile_Work(Context ctx, String text) {
        return postSync(ctx, "Send_Profile_Work", "text", text);
    }

    public static String Send_Profile_Skills(Context ctx, String text) {
        return postSync(ctx, "Send_Profile_Skills", "text", text);
    }

    public static String Send_Profile_WorkPlace(Context ctx, String text) {
        return postSync(ctx, "Send_Profile_WorkPlace", "text", text);
    }

    /**
     * The only profile call that sends two fields, state and city.
     */
    public static String Send_Profile_Location(Context ctx, String state, String city) {
        return postSync(ctx, "Send_Profile_Location", "state", state, "city", city);
    }

    public static String Send_Profile_StatusText(Context ctx, String text) {
        return postSync(ctx, "Send_Profile_StatusText", "text", text);
    }
}
