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
        String boundary = "----baham" + System.currentTimeMillis();
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(Public_Data.UploadBaseURL).openConnection();
            con.setConnectTimeout(30000);
            con.setReadTimeout(120000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(con.getOutputStream());
            writeField(out, boundary, "uid", ShareData.getData(ctx, "MyID", ""));
            writeField(out, boundary, "uname", ShareData.getData(ctx, "uname", ""));
            writeField(out, boundary, "upw", ShareData.getData(ctx, "upw", ""));
            writeField(out, boundary, "type", type.name());
            writeField(out, boundary, "id", id == null ? "" : id);
            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i));
                out.writeBytes("--" + boundary + "\r\n");
                out.write(("Content-Disposition: form-data; name=\"file" + i + "\"; filename=\"" + file.getName() + "\"\r\n").getBytes("UTF-8"));
                out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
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
            out.close();
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = con.getInputStream();
            try {
                copy(in, body);
            } finally {
                in.close();
            }
            return body.toString("UTF-8").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (con != null) con.disconnect();
        }
    }

    private static void writeField(DataOutputStream out, String boundary, String name, String value) throws java.io.IOException {
        out.writeBytes("--" + boundary + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write(value.getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
    }
}
