/*
 * Reacts to a download-complete broadcast by looking up that download in the system
 * DownloadManager and, if it finished successfully, opening the package installer on the
 * downloaded file. onReceive turns the download id into a local file through a cursor query, then
 * passes the file to install, which builds the view intent with a content URI or a file URI
 * depending on the platform level. Any exception during the lookup or launch is printed and
 * swallowed.
 */
package com.example.enjoylife.base;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class BroadReceiver extends BroadcastReceiver{
    /**
     * These fields are overwritten on every broadcast, so they only ever hold the most recent
     * download handled.
     */
    private DownloadManager dm;
    private long loadId;
    private String path;
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.i("appOut", "start---------");
            File file = null;
            dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            loadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            Log.i("appOut", "downloadId" + loadId);
            if (loadId == -1) return;

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(loadId);
            // Filtering on STATUS_SUCCESSFUL makes failed or still-running downloads return an
            // empty cursor, so nothing is installed for them.
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor c = dm.query(query);
            if (c!=null){
                if (c.moveToFirst()){
                     path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                     if (!path.isEmpty()){
                         file = new File(Uri.parse(path).getPath());
                     }
                } else {
                    // Clearing path here keeps a value left over from an earlier broadcast from
                    // triggering an install.
                    path = null;
                }
                c.close();
                if (path != null){
                    install(context,file);
                }
            }
            return;
        }catch(Exception w){
            w.printStackTrace();
            return;
        }
    }
    private void install(final Context context, File file) {
		Log.i("appOut","开始执行安装:------------- ");
		Intent install = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24){
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri apkUri = FileProvider.getUriForFile(context, "com.example.enjoylife", file);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }else {
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(install);
        Log.i("appOut","已经安装:------------- ");
	}
}
