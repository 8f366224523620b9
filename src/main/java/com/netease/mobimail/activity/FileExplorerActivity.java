/*
 * Browses external storage, starting at its root or at the directory saved in the instance state.
 * Opening a directory lists it and hands the array to a FileListLoadTask while a cancellable
 * spinner dialog shows. Opening a file returns its file Uri to the caller with RESULT_OK. Back and
 * the back button both climb one level, and the screen closes once the parent is null or "/". If
 * storage isn't mounted, a placeholder image and a toast replace the list.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.FileExplorerAdapter;
import com.netease.mobimail.adapter.FileItem;
import com.netease.mobimail.command.BaseTask;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.util.AttachmentUtils;
import com.netease.mobimail.util.ViewUtils;
import com.netease.mobimail.widget.SpinnerProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件浏览器主界面
 */
public class FileExplorerActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Evaluated once, when the class loads. It ends with "/" so it can be used directly as a
	 * starting directory path.
	 */
	private static final String rootPath = 
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	
	private SpinnerProgressDialog loadingDialog;
	private ImageButton backButton;		//顶部后退按钮
	private TextView titleView;			//文件夹路径
	private Button cancelButton;		//顶部取消按钮
	ListView listView;
	private ImageView noSdcardView;
	
	FileExplorerAdapter fileAdapter;
	private Drawable folderIcon;		//文件夹图标
	File currentDirectory;		//当前目录
	
	BaseTask listTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_explorer);
		
		// Restores the directory after recreation, falling back to the storage root on a first
		// launch or when nothing was saved.
		String dir = savedInstanceState == null ? null : savedInstanceState.getString("current_directory");
		if(dir == null){
			dir = rootPath;
		}
		currentDirectory = new File(dir);
		
		this.initViews();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves only a non-null directory, so onCreate never sees a stale null key.
		if(currentDirectory != null){
			outState.putString("current_directory", currentDirectory.getAbsolutePath());
		}
		super.onSaveInstanceState(outState);
	}
	
	private void initViews(){
		titleView = (TextView) this.findViewById(R.id.file_explorer_top_textview_title);
		backButton = (ImageButton)this.findViewById(R.id.file_explorer_top_ibtn_back);
		cancelButton = (Button)this.findViewById(R.id.file_explorer_top_btn_cancel);
		listView = (ListView)this.findViewById(R.id.file_explorer_listview);
		
		noSdcardView = (ImageView)this.findViewById(R.id.file_explorer_nosdcard);
		
		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		// While unmounted no directory is opened, so folderIcon stays unloaded and no load task
		// starts.
		if(!FileManager.isExternalStorageMounted()){
			noSdcardView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			ViewUtils.showToast(this, R.string.sdcard_error_unmount, Toast.LENGTH_SHORT);
		}else{
			noSdcardView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// Loaded before openFile, because buildFileAdapter hands this drawable to every folder
			// row.
			folderIcon = this.getResources().getDrawable(R.drawable.fileexplorer_file_icon_folder);

			openFile(currentDirectory);
		}
	}

	private void openFile(File file) {
		if (file != null) {
			// The path is shown before the type check, so the title also updates briefly for a
			// file just before the activity finishes.
			showPath(file.getAbsolutePath());		//更新路径显示区域			
			if (file.isDirectory()){		//当前为文件夹
				loadDirectory(file);
			}
			else{
				//将当前文件的URI返回给上层调用者做处理
				Intent data = new Intent();
				data.setData(Uri.fromFile(file));
				this.setResult(Activity.RESULT_OK, data);
				this.finish();
			}
		}
	}
	
	/**
	 * Builds the adapter with folders first, then files, each group sorted by FileItem's own
	 * ordering. Folders are stored with size and time 0, and directories named "LOST.DIR" are
	 * skipped. For example, [b.txt, LOST.DIR, Music] yields Music followed by b.txt.
	 */
	final FileExplorerAdapter buildFileAdapter(File[] files){
		List<FileItem> list = new ArrayList<FileItem>();
		List<FileItem> folderlist;
		List<FileItem> filelist;
		
		// File.listFiles() returns null for a directory that can't be read, so null is treated
		// like an empty folder and yields an empty adapter.
		final int count = files == null ? 0 : files.length;
		folderlist = new ArrayList<FileItem>(count);
		filelist = new ArrayList<FileItem>(count);
		
		if(files != null && count > 0){
			Drawable icon;
			for(File file : files){
				if (file.isDirectory()) {
					if(file.getName().equals("LOST.DIR")){
						continue;
					}
					
					icon = folderIcon;
					folderlist.add(new FileItem(file.getName(), 0, 0, icon, true));					
				} else {
					icon = AttachmentUtils.getFileIcon(this, file.getName());
					filelist.add(new FileItem(file.getName(), file.length(), file.lastModified(), icon, false));
				}
				
				Collections.sort(folderlist);
				Collections.sort(filelist);
			}
		}
		
		list.addAll(folderlist);
		list.addAll(filelist);
		
		return new FileExplorerAdapter(this, list);
	}
	
	private void loadDirectory(File dir){
		// The listing happens on the calling thread; only the array and the directory are passed
		// to the task.
		File[] files = dir.listFiles();
		listTask = new FileListLoadTask(this, files, dir);
		listTask.start(new Void[0]);
		
		this.showProgress(true);
	}
		
	/**
	 * A no-op before any load has started. true allows the running task to be interrupted.
	 */
	final void cancelLoading(){
		if(listTask != null){
			listTask.cancel(true);
		}
	}
	
	/**
	 * 显示路径
	 * @param path	
	 */
	private void showPath(String path){
		titleView.setText(path);
	}
	
	final void showProgress(boolean visible){
		if(visible){
			// A new dialog is created on each call. Its cancel listener gets this activity so the
			// user can abort a load.
			loadingDialog = SpinnerProgressDialog.show(this, null, getString(R.string.fileexplorer), 
					true, new FileExplorerCancelListener(this));
		}else{
			// Dismisses only a dialog that is showing, so hiding twice or before any show is
			// harmless.
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
	}
	
	private void navigateUp() {
		String parent = currentDirectory.getParent();
		// For example, from /storage/emulated/0 the parent /storage/emulated is opened, while from
		// /storage the parent is "/" and the browser closes.
		if (parent == null || parent.equals("/")) {
			this.finish();			
		} else {	
			openFile(currentDirectory.getParentFile());
		}		
	}
	
	@Override
	public void onBackPressed() {
		navigateUp();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch(id){
			case R.id.file_explorer_top_btn_cancel:		//取消
				this.setResult(Activity.RESULT_CANCELED);
				this.finish();
				break;
			case R.id.file_explorer_top_ibtn_back:		//后退
				navigateUp();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The child path is the current directory plus the name stored by the adapter at that row.
		File file = new File(currentDirectory.getAbsolutePath() + "/" + fileAdapter.getFilePath(position));
		openFile(file);
	}

	/**
	 * 启动文件浏览器主界面
	 * @param activity
	 * @param requestCode
	 */
	public static void start(Activity activity, int requestCode){
		final Intent intent = new Intent(activity, FileExplorerActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

}
