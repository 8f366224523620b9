/*
 * Shows the launch layout and, 1000 ms later, runs launchTask, which is a LaunchRunnable holding
 * this activity. The pending post is removed in onDestroy, so it can't fire after the activity is
 * gone. Two helpers manage a home-screen shortcut. createShortcut() asks the launcher by broadcast
 * to add one. hasShortcut() queries the launcher's favorites table, whose provider authority is
 * found by scanning installed packages.
 */
package com.netease.mobimail.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.netease.mobimail.R;

import java.util.List;

public class LaunchActivity extends BaseActivity {
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.launch);

		// launchTask is declared below, but as a field initializer it is set at construction, well
		// before onCreate runs.
		handler.postDelayed(launchTask, 1000);		
	}

	@Override
	protected void onDestroy() {
		// Without this removal, a screen closed within the first second would still run
		// launchTask.
		handler.removeCallbacks(launchTask);
		super.onDestroy();
	}

	final Runnable launchTask = new LaunchRunnable(this);

	final void createShortcut() {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");		//定义快捷键的intent名字
        // "duplicate" false asks the launcher not to add a second copy of the same shortcut.
        shortcut.putExtra("duplicate", false);	// 不允许重复创建
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));		//快捷键名字

        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);		//快捷键图标
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
 
        // The shortcut relaunches this same class as a MAIN/LAUNCHER entry.
        Intent intent = new Intent(this, getClass()).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);		//指定要启动的程序
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
 
        sendBroadcast(shortcut);   
	}
	
	/**
	 * Returns true only when a launcher favorites provider is found and at least one row has a
	 * title equal to app_name. No provider, or a null cursor, gives false.
	 */
	final boolean hasShortcut() {
        boolean result = false;
        String AUTHORITY = findLauncherAuthority(getApplicationContext(),"com.android.launcher.permission.READ_SETTINGS");
        if (AUTHORITY != null) {
   
            final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
            Cursor c = this.getContentResolver().query(CONTENT_URI, new String[] { "title", "iconResource" }, "title=?", new String[] { getString(R.string.app_name) }, null);
   
            if (c == null) {
                result = false;
            } else {
                result = c.getCount() > 0;
                c.close();
                c = null;
            }
        }
        return result;
    }
   
    /**
     * Returns the authority of the first provider whose read or write permission equals the given
     * string, in the order the package manager lists packages. A null permission, or no match,
     * returns null.
     */
    private static String findLauncherAuthority(Context context, String permission) {
        if (permission == null) { 
        	return null; 
        }
        
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> packages = manager.getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packages != null) {
            for (PackageInfo pak : packages) {
                ProviderInfo[] providers = pak.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (permission.equals(provider.readPermission) || permission.equals(provider.writePermission)) {
                        	return provider.authority;
                        }
                    }
                }
            }
        }
        return null;
    }
}
