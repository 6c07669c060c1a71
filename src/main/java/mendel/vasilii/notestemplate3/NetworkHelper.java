package mendel.vasilii.notestemplate3;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The network side of the cloud backup: whether there is a network, the OAuth token of the chosen
 * Google account, and the three calls of Drive's v3 REST API that keep the backup in the app data
 * folder. The calls block, so they run off the main thread.
 */
public class NetworkHelper {
    public static final String ACCOUNT_TYPE = "com.google";
    public static final String SCOPE = "oauth2:https://www.googleapis.com/auth/drive.appdata";
    public static final String BACKUP_NAME = "notes_backup.json";
    private static final String BOUNDARY = "notes_backup_boundary";

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Fails when the account gives no token, as before the user has let the app use it.
     */
    public static String getToken(Context context, String accountName) throws Exception {
        String token = AccountManager.get(context)
                .blockingGetAuthToken(new Account(accountName, ACCOUNT_TYPE), SCOPE, true);
        if (token == null) throw new IOException("No token for " + accountName);
        return token;
    }

    /**
     * Creates the backup file in appDataFolder with a multipart upload.
     */
    public static void upload(Context context, String token, String content) throws Exception {
        JSONObject metadata = new JSONObject();
        metadata.put("name", BACKUP_NAME);
        metadata.put("parents", new JSONArray().put("appDataFolder"));
        String body = "--" + BOUNDARY + "\r\n"
                + "Content-Type: application/json; charset=UTF-8\r\n\r\n" + metadata + "\r\n"
                + "--" + BOUNDARY + "\r\n"
                + "Content-Type: application/json; charset=UTF-8\r\n\r\n" + content + "\r\n"
                + "--" + BOUNDARY + "--\r\n";

        HttpURLConnection connection = open(context, token, "/upload/drive/v3/files?uploadType=multipart");
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/related; boundary=" + BOUNDARY);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        read(connection);
    }

    /**
     * Returns the id of the newest backup in appDataFolder, or null when there is none.
     */
    public static String findNewest(Context context, String token) throws Exception {
        String query = URLEncoder.encode("name='" + BACKUP_NAME + "'", "UTF-8");
        HttpURLConnection connection = open(context, token, "/drive/v3/files?spaces=appDataFolder&q="
                + query + "&orderBy=" + URLEncoder.encode("createdTime desc", "UTF-8")
                + "&fields=" + URLEncoder.encode("files(id,name,createdTime)", "UTF-8"));
        JSONArray files = new JSONObject(read(connection)).getJSONArray("files");
        return files.length() == 0 ? null : files.getJSONObject(0).getString("id");
    }

    public static String download(Context context, String token, String id) throws Exception {
        return read(open(context, token, "/drive/v3/files/" + URLEncoder.encode(id, "UTF-8") + "?alt=media"));
    }

    private static HttpURLConnection open(Context context, String token, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(QueryPreference.getDriveUrl(context) + path)
                .openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) throw new IOException("Drive answered " + code);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
